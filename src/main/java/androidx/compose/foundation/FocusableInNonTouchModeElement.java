package androidx.compose.foundation;

/** The "focusable in non-touch mode" element; nothing reads it. */
public final class FocusableInNonTouchModeElement {
}
