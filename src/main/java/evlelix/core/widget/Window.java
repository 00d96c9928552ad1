/*
 * Places the window's controls in a focus cycle. The constructor registers the window with its
 * form and installs a traversal policy over the focusable list, which buildFocusList fills on the
 * first query. refreshFocus drops that list so the next query rebuilds it. focusControl passes
 * focus to a control's focus component.
 */
package evlelix.core.widget;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;

/**
 * The base class for all visual windows in the application
 */
public class Window extends WindowBase {

    public Window(Form form) {
        super(form);

        form.window(this);

        // The window component cycles focus through the focusable controls
        ((java.awt.Container) component).setFocusCycleRoot(true);
        ((java.awt.Container) component)
                .setFocusTraversalPolicy(new FocusTraversalPolicy() {
                    // Scans from the end for the entry whose focus component is aComponent and
                    // returns the next one, wrapping at the end: with three entries, a match at
                    // index 2 gives index 0. A component not in the list yields null.
                    @Override
                    public Component getComponentAfter(java.awt.Container focusCycleRoot, Component aComponent) {
                        if (focusable == null) buildFocusList();
                        for (int i = focusable.size() - 1; i >= 0; i--) {
                            if (focusable.get(i).focusComponent() == aComponent) {
                                int k = i < focusable.size() - 1 ? i + 1 : 0;
                                return focusable.get(k).focusComponent();
                            }
                        }
                        return null;
                    }

                    // Mirrors getComponentAfter, so a match at index 0 wraps to the last entry.
                    @Override
                    public Component getComponentBefore(java.awt.Container focusCycleRoot, Component aComponent) {
                        if (focusable == null) buildFocusList();
                        for (int i = focusable.size() - 1; i >= 0; i--) {
                            if (focusable.get(i).focusComponent() == aComponent) {
                                int k = i > 0 ? i - 1 : focusable.size() - 1;
                                return focusable.get(k).focusComponent();
                            }
                        }
                        return null;
                    }

                    @Override
                    public Component getFirstComponent(java.awt.Container focusCycleRoot) {
                        if (focusable == null) buildFocusList();
                        // An empty list yields null rather than an index error.
                        return focusable.size() == 0 ? null : focusable.get(0).focusComponent();
                    }

                    @Override
                    public Component getLastComponent(java.awt.Container focusCycleRoot) {
                        if (focusable == null) buildFocusList();
                        return focusable.size() == 0 ? null : focusable.get(focusable.size() - 1).focusComponent();
                    }

                    // Focus enters the window at the first focusable control.
                    @Override
                    public Component getDefaultComponent(java.awt.Container focusCycleRoot) {
                        return getFirstComponent(focusCycleRoot);
                    }
                });


    }

    /**
     * Stores c at index dialogs - 1, so dialogs must be at least 1 when this is called.
     */
    protected void setFocused(Control c) {
        focused[dialogs - 1] = c;
    }

    /**
     * Call this after the set of focusable controls changes; the nulled list makes the next policy
     * query rebuild it.
     */
    protected void refreshFocus() {
        focusable = null;
    }

    @Override
    protected void focusControl(Control c) {
        c.focusComponent().requestFocus();
    }
}
