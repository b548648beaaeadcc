package lambdas

import scopes.InvocationScope
import scopes.ScopeElement

/** Work run on a scope with the scope's elements and the factory's value. */
typealias SuspendBlock = suspend InvocationScope.(elements: Array<ScopeElement>, value: Any?) -> Unit
