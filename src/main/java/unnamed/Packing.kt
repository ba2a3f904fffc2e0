package unnamed

/** Two floats packed in one long: the first in the high 32 bits, the second in the low 32 bits. */
object Vectors {
    @JvmStatic
    fun offset(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
}

object Offsets {
    @JvmStatic
    fun x(packed: Long): Float = Float.fromBits((packed ushr 32).toInt())

    @JvmStatic
    fun y(packed: Long): Float = Float.fromBits(packed.toInt())
}

object Sizes {
    @JvmStatic
    fun width(size: Long): Float = Offsets.x(size)

    @JvmStatic
    fun height(size: Long): Float = Offsets.y(size)
}

object SizeFactory {
    @JvmStatic
    fun of(width: Float, height: Float): Long = Vectors.offset(width, height)
}

/** Colours are packed as their ARGB value in the low 32 bits of a long. */
object Converters {
    @JvmStatic
    fun color(argb: Long): Long = argb and 0xffffffffL

    /** The ARGB int of a packed colour, as Paint and views take it. */
    @JvmStatic
    fun argb(color: Long): Int = color.toInt()

    /** The source's flag, or null when it is unset. */
    @JvmStatic
    fun readFlag(source: FlagSource): Boolean? = source.flag
}

object Palette {
    const val primaryText = 0xFFFFFFFFL
    const val BASE = 0xFFFFFFFFL

    /** [color] with its alpha replaced by [alpha] (0..1). */
    @JvmStatic
    fun withAlpha(alpha: Float, color: Long): Long = ((alpha * 255f + 0.5f).toLong() shl 24) or (color and 0xffffffL)
}

/** A unit value: the unit type in bits 32..39 (0x1_0000_0000 = sp) and the float in the low 32 bits. */
object PackedUnit {
    @JvmStatic
    fun typeOf(packed: Long): Long = packed and 0xff00000000L

    @JvmStatic
    fun valueOf(packed: Long): Float = Float.fromBits(packed.toInt())
}

object UnitType {
    @JvmStatic
    fun same(first: Long, second: Long): Boolean = first == second
}

object KtSupport {
    /** A text size of [value] sp as a packed unit. */
    @JvmStatic
    fun sp(value: Int): Long = 0x100000000L or (value.toFloat().toRawBits().toLong() and 0xffffffffL)

    @JvmStatic
    fun checkResult(result: Any?) = ResultChecks.throwOnFailure(result)
}
