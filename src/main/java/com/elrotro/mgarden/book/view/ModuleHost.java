/*
 * Host for a module's view: exposes its scroll pane, toggles modules by name, shows a message with
 * a button state, reports page progress and forwards text.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.ui.CharScrollPane;

public interface ModuleHost extends Disposable {
    CharScrollPane getPanel();

    void setModuleEnabled(String module, boolean enabled);

    void showMessage(String msg, ClassEntryButton.ClassButtonState state);

    void setCallback(TextCallback callback);

    void setProgress(int curPage);

    interface TextCallback {
        void onText(String text);
    }
}
