package factories

import android.os.Trace
import components.Component
import components.ComponentFactory

/** Creates through the component's own factory inside a trace section named after it. */
class NamedComponentFactory<T>(val name: String, val component: Component<T>, val kind: Int) : ComponentFactory<T> {
    override fun create(container: Any?): T {
        // A section name longer than 127 characters makes Trace throw.
        Trace.beginSection(name)
        try {
            return component.factory.create(container)
        } finally {
            // finally ends the section even when the factory throws, keeping begin and end paired
            // on this thread.
            Trace.endSection()
        }
    }
}
