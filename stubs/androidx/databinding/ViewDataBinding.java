// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no
// registry reachable here serves: the members this app calls, written from its callers.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;
    private final Observable[] observables;
    private final Observable.OnPropertyChangedCallback[] listeners;
    private boolean pendingRebind;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.observables = new Observable[localFieldCount];
        this.listeners = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public abstract boolean setVariable(int variableId, Object value);

    /** Runs executeBindings once on the view's thread, however often it is asked before then. */
    protected void requestRebind() {
        if (pendingRebind) return;
        pendingRebind = true;
        root.post(() -> {
            pendingRebind = false;
            executeBindings();
        });
    }

    /** Observes {@code observable} as local field {@code localFieldId}, replacing what was there. */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        Observable old = observables[localFieldId];
        if (old == observable) return false;
        if (old != null) old.removeOnPropertyChangedCallback(listeners[localFieldId]);
        observables[localFieldId] = observable;
        if (observable != null) {
            listeners[localFieldId] = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (onFieldChange(localFieldId, sender, propertyId)) requestRebind();
                }
            };
            observable.addOnPropertyChangedCallback(listeners[localFieldId]);
        }
        return true;
    }

    /** Nothing here takes property listeners on the binding itself, so there is no one to tell. */
    public void notifyPropertyChanged(int fieldId) {
    }
}
