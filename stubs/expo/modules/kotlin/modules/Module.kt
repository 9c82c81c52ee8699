/*
 * Stand-in for expo-modules-core (the Expo host framework, not served here): a native module and
 * the definition DSL its functions are declared with. The host calls a function by name through
 * ModuleDefinition.callFunction, with arguments as JS sends them (strings, numbers, maps).
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

abstract class Module {
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleDefinition

    // A plain body does not suspend; one that does is declared with Coroutine.
    inline fun <reified P0, reified P1, R> ModuleDefinition.AsyncFunction(name: String, noinline body: (P0, P1) -> R) {
        functions[name] = functionOf<P0, P1, R> { p0, p1 -> body(p0, p1) }
    }

    fun sendEvent(name: String, body: Map<String, Any?>) {
        appContext.onEvent(name, body)
    }
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
    var name: String = ""
        private set
    @PublishedApi
    internal val functions = mutableMapOf<String, suspend (List<Any?>) -> Any?>()

    init {
        block()
    }

    fun Name(name: String) {
        this.name = name
    }

    // Any event reaches the host through Module.sendEvent, declared or not.
    @Suppress("UNUSED_PARAMETER")
    fun Events(vararg names: String) {
    }

    fun AsyncFunction(name: String) = AsyncFunctionBuilder(this, name)

    suspend fun callFunction(name: String, args: List<Any?>): Any? = functions.getValue(name)(args)
}

class AsyncFunctionBuilder(val definition: ModuleDefinition, val name: String)

@PublishedApi
internal inline fun <reified P0, reified P1, R> functionOf(noinline body: suspend (P0, P1) -> R): suspend (List<Any?>) -> Any? =
    { args -> body(convertArgument(args[0], P0::class.java) as P0, convertArgument(args[1], P1::class.java) as P1) }

/**
 * A map from JS becomes the record its parameter asks for, field by field; JS numbers fill Int
 * fields. Any other value is passed as it is.
 */
@PublishedApi
internal fun convertArgument(value: Any?, type: Class<*>): Any? {
    if (value !is Map<*, *> || !Record::class.java.isAssignableFrom(type)) {
        return value
    }
    val record = type.getDeclaredConstructor().newInstance()
    for (field in type.declaredFields) {
        if (field.isAnnotationPresent(Field::class.java) && value.containsKey(field.name)) {
            val fieldValue = value[field.name]
            field.isAccessible = true
            field.set(record, if (fieldValue is Number && field.type.kotlin.javaObjectType == Int::class.javaObjectType) fieldValue.toInt() else fieldValue)
        }
    }
    return record
}
