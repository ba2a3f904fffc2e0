/*
 * Base for parcelable saved states that wrap a parent's saved state and write it first into the
 * parcel. EMPTY_STATE stands for "no parent state". It is kept as null inside the object, so it is
 * written as a null parcelable, and a null read back turns into EMPTY_STATE again.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsSavedState implements Parcelable {
    public static final EmptySavedState EMPTY_STATE = new EmptySavedState();
    public static final Parcelable.Creator<AbsSavedState> CREATOR = new SavedStateCreator(1);
    public final Parcelable superState;

    public AbsSavedState(Parcelable superState) {
        if (superState == null) {
            // A null argument is rejected. The throw after the call stops construction even if
            // fail returns.
            ErrorUtil.fail("superState must not be null");
            throw null;
        }
        // Storing EMPTY_STATE as null lets writeToParcel emit a null parcelable for "no parent
        // state".
        this.superState = superState == EMPTY_STATE ? null : superState;
    }

    public AbsSavedState(Parcel parcel, ClassLoader classLoader) {
        Parcelable superState = parcel.readParcelable(classLoader);
        // Mirrors the first constructor: a null parent read from the parcel becomes EMPTY_STATE,
        // so a write then read keeps the meaning.
        this.superState = superState == null ? EMPTY_STATE : superState;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.superState, flags);
    }

    public AbsSavedState() {
        this.superState = null;
    }
}
