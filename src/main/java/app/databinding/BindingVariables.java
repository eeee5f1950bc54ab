/*
 * Maps binding variable ids 0 to 2 to their names, filled once when the class is initialized.
 */
package app.databinding;

import android.util.SparseArray;

public abstract class BindingVariables {
    public static final SparseArray variableNames = new SparseArray<>(3);

    static {
        variableNames.put(0, "_all");
        variableNames.put(1, "load");
        variableNames.put(2, "status");
    }
}
