/*
 * Abstract handler taking an object and a coroutine Continuation; both constructors are empty.
 */
package sequences;

import kotlin.coroutines.Continuation;

public abstract class EventHandler {

    public EventHandler() {}

    public abstract void handle(Object obj, Continuation continuation);

    public EventHandler(int i) {}
}
