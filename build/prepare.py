#!/usr/bin/env python3
"""Build helper run by Maven: unpacks the AARs, links the resources with Debian's aapt, writes the
R classes (the app's and each library's) and gathers the sources in target/src.

Usage (from pom.xml): prepare.py <framework-res.apk>
"""
import os, re, shutil, subprocess, sys, zipfile

APP_PACKAGE = "com.all.social.video.downloader"
T = "target"
framework = sys.argv[1]


def aar_list(name):
    text = open(os.path.join(T, name)).read().strip()
    return [a for a in text.split(os.pathsep) if a]


def unpack(aar, classes_dir):
    """Classes go to classes_dir; res (without what aapt 1 can't read) to target/aar/<name>/res."""
    out = os.path.join(T, "aar", os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(z.open(entry)) as jar:
                    jar.extractall(classes_dir)
            elif entry in ("R.txt", "AndroidManifest.xml") or (entry.startswith("res/") and not entry.endswith("/")):
                folder = entry.split("/")[1] if entry.startswith("res/") else ""
                version = re.search(r"-v(\d+)", folder)
                if version and int(version.group(1)) > 29:
                    continue
                target = os.path.join(out, entry)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                data = z.read(entry)
                if entry.endswith(".xml") and folder:
                    text = data.decode("utf-8")
                    text = re.sub(r"<id name=", '<item type="id" name=', text)
                    text = re.sub(r"<macro [^>]*>[^<]*</macro>", "", text)
                    text = text.replace('"@id/', '"@+id/')
                    data = text.encode("utf-8")
                open(target, "wb").write(data)
    return out


def symbols(path):
    table = {}
    for line in open(path):
        kind, type_, name, value = line.rstrip("\n").split(" ", 3)
        table[(type_, name)] = (kind, value)
    return table


def write_r(package, keys, table, src_dir):
    by_type = {}
    for type_, name in keys:
        if (type_, name) in table:
            by_type.setdefault(type_, []).append(name)
    lines = ["package %s;" % package, "", "public final class R {"]
    for type_, names in sorted(by_type.items()):
        lines.append("    public static final class %s {" % type_)
        for name in names:
            kind, value = table[(type_, name)]
            value = value.replace("{", "new int[] {") if kind == "int[]" else value
            lines.append("        public static final %s %s = %s;" % (kind, name, value))
        lines.append("    }")
    lines.append("}")
    path = os.path.join(src_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write("\n".join(lines) + "\n")


def copy_sources(roots, dest):
    shutil.rmtree(dest, ignore_errors=True)
    for root in roots:
        for folder, _, files in os.walk(root):
            for name in files:
                path = os.path.join(folder, name)
                target = os.path.join(dest, os.path.relpath(path, root))
                os.makedirs(os.path.dirname(target), exist_ok=True)
                shutil.copy2(path, target)


main_aars = aar_list("aars-main.txt")
test_aars = [a for a in aar_list("aars-test.txt") if a not in main_aars]
libraries = [unpack(a, os.path.join(T, "classes")) for a in main_aars]
for a in test_aars:
    unpack(a, os.path.join(T, "test-classes"))

# material's res uses syntax aapt 1 rejects, and CarouselLayoutManager does not need it.
linked = [lib for lib in libraries if os.path.isdir(os.path.join(lib, "res"))
          and "/material-" not in lib]
r_dir = os.path.join(T, "r")
os.makedirs(r_dir, exist_ok=True)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
           "-M", "src/main/AndroidManifest.xml", "-I", framework, "-S", "src/main/res"]
for lib in linked:
    command += ["-S", os.path.join(lib, "res")]
command += ["-J", r_dir, "--output-text-symbols", r_dir, "-F", os.path.join(T, "resources.ap_")]
subprocess.run(command, check=True)

copy_sources([r for r in ("src/main/java", "stubs") if os.path.isdir(r)], os.path.join(T, "src/main"))
copy_sources([r for r in ("src/test/java", "src/run/java") if os.path.isdir(r)], os.path.join(T, "src/test"))

table = symbols(os.path.join(r_dir, "R.txt"))
write_r(APP_PACKAGE, table.keys(), table, os.path.join(T, "src/main"))
for lib in libraries:
    manifest, r_txt = os.path.join(lib, "AndroidManifest.xml"), os.path.join(lib, "R.txt")
    if lib in linked and os.path.exists(r_txt) and os.path.getsize(r_txt):
        package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
        write_r(package, symbols(r_txt).keys(), table, os.path.join(T, "src/main"))

config_dir = os.path.join(T, "test-classes", "com", "android", "tools")
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "test_config.properties"), "w") as config:
    config.write("android_merged_manifest=%s\n" % os.path.abspath("src/main/AndroidManifest.xml"))
    config.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(T, "resources.ap_")))
    config.write("android_custom_package=%s\n" % APP_PACKAGE)
