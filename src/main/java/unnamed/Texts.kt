/*
 * Static helpers for building strings and reading collections: concatenating strings and ints,
 * checking for blank text, joining items, dropping nulls and taking a first element. Each one
 * hands its work straight to Kotlin string templates or the standard library.
 */
package unnamed

object StringFormat {
    @JvmStatic
    fun surround(value: Int, prefix: String, suffix: String): String = prefix + value + suffix
}

object StringJoin {
    @JvmStatic
    fun append(prefix: String, value: Int): String = prefix + value
}

object StringUtil {
    fun concat(first: String, second: String, third: String): String = first + second + third
}

object TextChecks {
    fun isBlank(text: CharSequence): Boolean = text.isBlank()
}

object CollectionUtils {
    /** Joins [items] with [separator]; a null prefix, postfix or transform takes its default. */
    @JvmStatic
    fun join(items: Iterable<*>, separator: CharSequence, prefix: CharSequence?, postfix: CharSequence?, transform: FrameAction?, mask: Int): String =
        items.joinToString(separator, prefix ?: "", postfix ?: "", transform = transform?.let { { item -> it.invoke(item) as CharSequence } })
}

object ArrayUtils {
    @JvmStatic
    fun nonNullList(items: Array<*>): List<Any> = items.filterNotNull()
}

object CollectionUtil {
    /**
     * Returns null both for an empty list and for a list whose first element is null.
     */
    fun firstOrNull(list: List<*>): Any? = list.firstOrNull()
}
