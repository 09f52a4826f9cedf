/*
 * Wires up a three-field serial entry form and checks the serial entered in it. bindViews must run
 * first, because it fills the static fields array that the watchers, clearFields, saveFields,
 * restoreFields, hideKeyboard and submitSerial all read. The three parts are kept in static
 * strings by saveFields and submitSerial, so they outlive the views, and restoreFields writes them
 * back. submitSerial joins the parts after the app code, asks Native.isSerialCorrect, and then
 * either shows a warning or starts SerialCheckActivity.
 */
package com.evrivo.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evrivo.guard.ui.SerialCheckActivity;
import com.evrivo.jni.engine.Native;
import com.evrivo.reg.oald.LaunchApplication;
import com.evrivo.reg.oald.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WindowRegister {

    private static String savedPart1;
    private static String savedPart2;
    private static String savedPart3;

    /**
     * Static and shared by all instances, so a later bindViews call replaces the views that
     * earlier instances set.
     */
    static EditText [] fields = new EditText[3];

    private Context context;

    public WindowRegister(Context context) {
        this.context = context;
    }

    private static void hideKeyboard (Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses each field's window token; a slot that bindViews has not filled throws
        // NullPointerException.
        for (int i = 0; i<fields.length; i++) {
            imm.hideSoftInputFromWindow(fields[i].getWindowToken(), 0);
        }
    }

    public static void clearFields() {
        for (EditText editText: fields) {
            editText.setText("");
        }
    }

    public static void saveFields() {
        // A null field stops the copy at that point. Example: with fields[1] null, savedPart1 is
        // updated while savedPart2 and savedPart3 keep their old values.
        try {
            savedPart1 = fields[0].getText().toString();
            savedPart2 = fields[1].getText().toString();
            savedPart3 = fields[2].getText().toString();
        } catch (NullPointerException ex) {

        }
    }

    public static void restoreFields() {
        // A part that was never saved is null and leaves its field as it is.
        if (savedPart1 != null) fields[0].setText(savedPart1);
        if (savedPart2 != null) fields[1].setText(savedPart2);
        if (savedPart3 != null) fields[2].setText(savedPart3);
    }

    public final void bindViews(View view) {
          fields[0] = (EditText) view.findViewById(R.id.field1);
          // The focus order goes from field 1 to 2 to 3, the same order the two watchers follow
          // after five characters.
          fields[0].setNextFocusDownId(R.id.field2);

          fields[1] = (EditText) view.findViewById(R.id.field2);
          fields[1].setNextFocusDownId(R.id.field3);

          fields[2] = (EditText) view.findViewById(R.id.field3);

          fields[0].addTextChangedListener(new FirstFieldWatcher(this));
          fields[1].addTextChangedListener(new SecondFieldWatcher(this));


          new KeyboardManager(context);

          for (int i = 0; i<fields.length; i++) {
              EditText cField = fields[i];

              // A failed lookup or call for one field leaves that field's options as the layout
              // defined them, and the loop moves on to the next field.
              try {
                  // IME options and input type are applied via reflection
                  String className = "android.view.inputmethod.EditorInfo";
                  // The last field (i == 2) gets IME_ACTION_DONE and the others get
                  // IME_ACTION_NEXT; all three get TYPE_CLASS_NUMBER.
                  Field nextAction = i == 2 ? Class.forName(className).getField("IME_ACTION_DONE") : Class.forName(className).getField("IME_ACTION_NEXT");
                  Field typeAction = Class.forName("android.view.inputmethod.EditorInfo").getField("TYPE_CLASS_NUMBER");

                  int nextId = nextAction.getInt(null);
                  int typeAble = typeAction.getInt(null);

                  Method setImeOptions = cField.getClass().getMethod("setImeOptions", int.class);
                  Method setInputType = cField.getClass().getMethod("setInputType", int.class);

                  setImeOptions.invoke(cField, nextId);
                  setInputType.invoke(cField, typeAble);


              } catch (Exception ex) { }
          }
    }

    public final void submitSerial (DialogUtils dialog) {

        // The dialog's context must be an Activity and the application must be a
        // LaunchApplication, otherwise a ClassCastException is thrown.
        Activity activity = (Activity) dialog.getContext();
        LaunchApplication app = (LaunchApplication) context.getApplicationContext();
        Launcher launcher = app.getLauncher();

        savedPart1 = fields[0].getText().toString();
        savedPart2 = fields[1].getText().toString();
        savedPart3 = fields[2].getText().toString();

        // Example: parts 12345, 67890 and 54321 give the app code followed by -12345-67890-54321.
        StringBuilder fullserial = new StringBuilder(Utils.getAppCode(context));
        fullserial.append("-").append(savedPart1).append("-").append(savedPart2).append("-").append(savedPart3);

        launcher.getDictionary();

        boolean correct = Native.isSerialCorrect(fullserial.toString());

        // A rejected serial keeps the keyboard and fields as they are and shows the warning
        // dialog.
        if (!correct) {
            dialog.showWarningDialog();
        } else {
            hideKeyboard(context);
            Intent checkIntent = new Intent(activity, SerialCheckActivity.class);
            checkIntent.putExtra("sn", fullserial.toString());
            // The result comes back to the activity's onActivityResult with request code 100, and
            // the full serial is in the "sn" extra.
            activity.startActivityForResult(checkIntent, 100);
        }
    }
}
