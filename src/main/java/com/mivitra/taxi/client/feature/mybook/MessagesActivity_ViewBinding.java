/*
 * ButterKnife view binding for MessagesActivity. The constructor finds the message field, the send
 * button and the list in the given root view and stores them in the activity's fields. It also
 * connects a text watcher and a click listener to the annotated methods. unbind undoes all of this
 * exactly once, clearing the activity fields and detaching both listeners.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxi.R;

public class MessagesActivity_ViewBinding implements Unbinder {
  public MessagesActivity target;

  public View edtContentMessageView;
  public TextWatcher edtContentMessageTextWatcher;
  public View btnSendMessageView;

  @UiThread
  public MessagesActivity_ViewBinding(MessagesActivity target) {
    // Binding to an activity searches its whole window, starting from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessagesActivity_ViewBinding(final MessagesActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id; the text names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.edtContentMessage, "field 'edtContentMessage' and method 'onTextChanged'");
    target.edtContentMessage = Utils.castView(view, R.id.edtContentMessage, "field 'edtContentMessage'", EditText.class);
    edtContentMessageView = view;
    // Only onTextChanged forwards, passing just the new text to the activity; the other two
    // callbacks do nothing.
    edtContentMessageTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(edtContentMessageTextWatcher);
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage' and method 'onSendClick'");
    target.btnSendMessage = Utils.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'", ImageButton.class);
    btnSendMessageView = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap calls onSendClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    target.mListViewMessage = Utils.findRequiredViewAsType(source, R.id.lvMessage, "field 'mListViewMessage'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtContentMessage = null;
    target.btnSendMessage = null;
    target.mListViewMessage = null;

    ((TextView) edtContentMessageView).removeTextChangedListener(edtContentMessageTextWatcher);
    edtContentMessageTextWatcher = null;
    edtContentMessageView = null;

    // The kept view references let the listeners be removed after the activity's fields are
    // already cleared.
    btnSendMessageView.setOnClickListener(null);
    btnSendMessageView = null;
  }
}
