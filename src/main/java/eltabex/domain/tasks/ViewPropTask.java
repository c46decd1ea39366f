/*
 * Sets or removes one property on a list of views as a single undoable step. Each mode supplies
 * its new values as a function of view and index: set yields an Optional holding a Nullable value,
 * and remove yields empty. run snapshots the old values once and applies the new ones. undo
 * returns each view to its old value, or to undefined if the property was not defined before.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import eltabex.domain.view.View;

import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.Nullable;

/**
 * Task for setting or removing a property of the given views.
 */
public class ViewPropTask<T> {
    private final List<View> d_views;
    private final IPropertySet.Prop<T> d_prop;
    /**
     * Empty means remove the property; a present Nullable means set it, and the wrapper lets a
     * null value still count as present.
     */
    private final BiFunction<View, Integer, Optional<Nullable<T>>> d_newVals;
    /**
     * One entry per view: null marks a property that was not defined, while a Nullable holding
     * null marks one that was defined as null.
     */
    private List<Nullable<T>> d_oldVals;

    public static <T> void set(
        UndoFramework.UndoSession undo,
        List<View> views, IPropertySet.Prop<T> prop,
        BiFunction<View, Integer, T> newVals
    ) {
        var task = new ViewPropTask<T>(views, prop,
            (v, i) -> Optional.of(Nullable.of(newVals.apply(v, i))));
        task.perform(undo);
    }

    public static <T> void remove(
        UndoFramework.UndoSession undo,
        List<View> views, IPropertySet.Prop<T> prop
    ) {
        var task = new ViewPropTask<T>(views, prop, (v, i) -> Optional.empty());
        task.perform(undo);
    }

    private ViewPropTask(
        List<View> views,
        IPropertySet.Prop<T> prop,
        BiFunction<View, Integer, Optional<Nullable<T>>> newVals
    ) {
        d_views = views;
        d_prop = prop;
        d_newVals = newVals;
        d_oldVals = null;
    }

    private void perform(UndoFramework.UndoSession undo) {
        Tasks.taskConvertToUndoOpAndPerform(undo, this::run, this::undo);
    }

    private void run() {
        // Snapshotted only on the first run, so a redo keeps the values from before the first
        // change instead of recording its own.
        if (d_oldVals == null) {
            d_oldVals = new ArrayList<>(d_views.size());

            for (View view : d_views) {
                boolean defined = view.isDefined(d_prop);
                Nullable<T> oldVal = defined ? Nullable.of(view.get(d_prop)) : null;
                d_oldVals.add(oldVal);
            }
        }

        for (int m = 0; m < d_views.size(); ++m) {
            View view = d_views.get(m);
            // The function is called again on each run, so it must give the same result for a view
            // and index for a redo to repeat the change.
            Optional<Nullable<T>> newVal = d_newVals.apply(view, m);

            if (newVal.isPresent()) {
                view.set(d_prop, newVal.get().val);
            } else {
                view.remove(d_prop);
            }
        }
    }

    private void undo() {
        for (int m = d_views.size() - 1; m >= 0; --m) {
            View view = d_views.get(m);
            Nullable<T> oldVal = d_oldVals.get(m);

            if (oldVal == null) {
                view.remove(d_prop);
            } else {
                view.set(d_prop, oldVal.val);
            }
        }
    }
}
