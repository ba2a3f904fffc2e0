/*
 * Lazily turns a transform written by the source function into a float array, and also its
 * inverse. Both stay cached until invalidate is called. Two Matrix objects are swapped so the last
 * transform is kept. When the new transform equals it, the copy into the array is skipped.
 */
package unnamed;

import android.graphics.Matrix;

public final class TransformCache {
    public float[] matrixValues;
    public float[] inverseValues;
    public final TwoArgFunction source;
    /**
     * Starts true so the first calculateMatrix call fills the array.
     */
    public boolean matrixDirty = true;
    public Matrix transform = null;
    public boolean inverseDirty = true;
    /**
     * Holds the result of the last inversion. When it is false, calculateInverse returns null.
     */
    public boolean inverseValid = true;
    public Matrix lastTransform = null;

    public TransformCache(TwoArgFunction source) {
        this.source = source;
    }

    public final float[] calculateInverse(Object obj) {
        float[] inverse = this.inverseValues;
        if (inverse == null) {
            inverse = MatrixFactory.create();
            this.inverseValues = inverse;
        }
        if (this.inverseDirty) {
            // Calls calculateMatrix so the inverse is taken from an up-to-date matrix, even when
            // both caches were dirty.
            this.inverseValid = MatrixMath.invert(calculateMatrix(obj), inverse);
            this.inverseDirty = false;
        }
        if (this.inverseValid) {
            return inverse;
        }
        // A transform that cannot be inverted gives null until the next invalidate and recompute.
        return null;
    }

    /**
     * Only flags are set; both arrays and matrices are reused on the next calculation.
     */
    public final void invalidate() {
        this.matrixDirty = true;
        this.inverseDirty = true;
    }

    public final float[] calculateMatrix(Object obj) {
        float[] values = this.matrixValues;
        if (values == null) {
            values = MatrixFactory.create();
            this.matrixValues = values;
        }
        if (!this.matrixDirty) {
            return values;
        }
        Matrix matrix = this.transform;
        if (matrix == null) {
            matrix = new Matrix();
            this.transform = matrix;
        }
        this.source.apply(obj, matrix);
        Matrix previous = this.lastTransform;
        // Trace: on the first call previous is null, so A is copied and lastTransform becomes A.
        // Later, new matrix B is compared with A. If they differ, B is copied and the two swap
        // roles. If they are equal, the array already holds the values and B stays in transform
        // for reuse.
        if (previous == null || !matrix.equals(previous)) {
            CommonUtils.copyMatrix(matrix, values);
            // swap buffers so the current matrix is kept for the next comparison
            this.transform = previous;
            this.lastTransform = matrix;
        }
        // Cleared even when the copy was skipped, because the array already matches the transform.
        this.matrixDirty = false;
        return values;
    }
}
