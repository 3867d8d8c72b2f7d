/*
 * Shows two lines of text in a bottom sheet that closes on the first touch. The constructor saves
 * both lines in the arguments bundle, and onCreate restores them, so a sheet recreated through the
 * empty constructor shows the same text. onCreateView puts the lines into the popup layout and
 * adds the touch listener that dismisses the sheet.
 */
package com.lorralix.trivialova;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MyPopUp extends BottomSheetDialogFragment {

    private String messageTop, messageBottom;


    MyPopUp(String messageTop, String messageBottom) {
        this.messageTop = messageTop;
        this.messageBottom = messageBottom;
        Bundle arguments = new Bundle();
        // The order is top then bottom, matching the indices read back in onCreate.
        arguments.putStringArray("messages", new String[]{messageTop, messageBottom});
        setArguments(arguments);
    }

    /**
     * The framework calls this constructor when it recreates the sheet, as on a rotation, and
     * onCreate reads both lines back from the arguments.
     */
    public MyPopUp() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs arguments written by the two-argument constructor.
        String[] messages = getArguments().getStringArray("messages");
        messageTop = messages[0];
        messageBottom = messages[1];
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.popup_window, container, false);

        final TextView textView = view.findViewById(R.id.textView8);
        textView.setText(this.messageTop);

        final TextView textView1 = view.findViewById(R.id.textView10);
        textView1.setText(this.messageBottom);

        // Any touch on the sheet closes it
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves the event unconsumed, so other views can still handle it.
                dismiss();
                return false;
            }
        });
        return view;
    }

}
