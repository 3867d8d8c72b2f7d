/*
 * Builds an alert dialog whose layout and buttons depend on the tag passed when it is shown: a
 * premium store, a coin store, a pending-transaction notice, or a plain message box for any other
 * tag. The constructor stores its five texts in the arguments bundle, and onCreate reads them
 * back, so an instance recreated through the empty constructor shows the same content. The
 * framework runs onAttach, then onCreate, then onCreateDialog; onAttach takes the host as the
 * listener, and the two store dialogs send the chosen purchase to listener.purchase when the
 * positive button is pressed.
 */
package com.lorralix.trivialova;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

public class MyDialog extends AppCompatDialogFragment {

    /**
     * These tag values are matched in onCreateDialog's switch; any other tag gets the plain
     * message dialog.
     */
    public static final String STOREDIALOG = "StoreDialog";
    public static final String COINSSTOREDIALOG = "coinsStoreDialog";
    public static final String PENDINGTRANSACTIONDIALOG = "PendingTransactionDialog";
    public static final String MYDIALOG = "MyDialog";
    /**
     * The extra field carries a mode flag: "premium" for the store dialog and
     * "disableRewardedAdsVideo" for the coin dialog.
     */
    private String title, message, positiveButton, negativeButton, extra;
    /**
     * Set in onAttach from the host context, so it is in place before any button can be clicked.
     */
    public MyDialogListener listener;

    /**
     * The array order is title, message, positive, negative, extra, and onCreate reads it back by
     * the same indices, so both places must change together.
     */
    MyDialog(String title, String message, String positiveButton, String negativeButton, String extra){
        this.title = title;
        this.message = message;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.extra = extra;
        Bundle arguments = new Bundle();
        arguments.putStringArray("texts", new String[]{title, message, positiveButton, negativeButton, extra});
        setArguments(arguments);
    }

    /**
     * The framework calls this constructor when it recreates the dialog, as on a rotation, and
     * onCreate reads the values back from the arguments.
     */
    public MyDialog(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs arguments written by the five-argument constructor; a recreated instance gets
        // its arguments back from the framework.
        String[] texts = getArguments().getStringArray("texts");
        title = texts[0];
        message = texts[1];
        positiveButton = texts[2];
        negativeButton = texts[3];
        extra = texts[4];
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The builder and inflater both come from the host activity, so this runs only while the
        // fragment is attached.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        switch (getTag()){

            case STOREDIALOG:

                final View view = inflater.inflate(R.layout.store_dialog, null);
                Log.e("MYLOG", "onCreateDialog() > STOREDIALOG | extra: " + extra);

                final RadioButton radioButton = view.findViewById(R.id.radioButton66);
                // Each "$" in the layout's label is replaced with the price text from
                // MyBillingManager.
                radioButton.setText(radioButton.getText().toString().replace("$", MyBillingManager.premiumPrice));
                final TextView description = view.findViewById(R.id.textView7);
                description.setText(MyBillingManager.premiumDescription);

                final RadioButton premiumRadioButtom = view.findViewById(R.id.radioButton66);

                // The match ignores case, so "Premium" also counts; the option is disabled, the
                // positive button becomes CLOSE, and the description says premium is active.
                if(extra.equalsIgnoreCase("premium") == true){
                    premiumRadioButtom.setEnabled(false);
                    positiveButton = "CLOSE";
                    description.setText("Premium version is active");
                }

                builder.setView(view)
                        .setTitle(title)
                        .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Because the option is disabled once premium is active, CLOSE
                                // only closes the dialog and nothing is bought.
                                if(premiumRadioButtom.isEnabled() == true && premiumRadioButtom.isChecked() == true){
                                    listener.purchase("premium");
                                }
                            }
                        });
                break;


            case COINSSTOREDIALOG:

                final View view1 = inflater.inflate(R.layout.coins_dialog, null);
                final RadioButton radio = view1.findViewById(R.id.radioButton7);
                Log.e("MYLOG", "onCreateDialog() > COINSSTOREDIALOG | extra: " + extra);

                // Both branches set the state explicitly, so the rewarded-video option is enabled
                // unless the flag is passed.
                if(extra.equalsIgnoreCase("disableRewardedAdsVideo") == true){
                    radio.setEnabled(false);
                }else{
                    radio.setEnabled(true);
                }

                final RadioButton radioButton1 = view1.findViewById(R.id.radioButton5);
                // Each "$" in the label becomes the price, the same way as in the premium store.
                radioButton1.setText(radioButton1.getText().toString().replace("$", MyBillingManager.coins100Price));
                final TextView description1 = view1.findViewById(R.id.textView4);
                description1.setText(MyBillingManager.coins100Description);

                final RadioButton radioButton2 = view1.findViewById(R.id.radioButton60);
                radioButton2.setText(radioButton2.getText().toString().replace("$", MyBillingManager.coins500Price));
                final TextView description2 = view1.findViewById(R.id.textView5);
                description2.setText(MyBillingManager.coins500Description);

                builder.setView(view1)
                        .setTitle(title)
                        .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The checked option is read when the button is clicked; with none
                                // checked the id is -1, the lookup returns null, and nothing is
                                // bought.
                                RadioGroup radioGroup = view1.findViewById(R.id.radioGroupStoreDialog);
                                RadioButton selectedRadioButton = view1.findViewById(radioGroup.getCheckedRadioButtonId());

                                if (selectedRadioButton != null) {
                                    // The listener gets the button's visible label, with the price
                                    // already filled in, rather than a fixed product code.
                                    listener.purchase(selectedRadioButton.getText().toString());
                                }
                            }
                        });
                break;


            case PENDINGTRANSACTIONDIALOG:

                // This uses the same message layout as the default case, with the message shown as
                // both the title and the body.
                final View view3 = getActivity().getLayoutInflater().inflate(R.layout.my_dialog, null);
                final TextView textView = view3.findViewById(R.id.textView3);
                textView.setText(message);

                Log.e("MYLOG", "onCreateDialog() > PENDINGTRANSACTIONDIALOG | extra: " + extra);
                builder.setView(view3)
                        .setTitle(this.message)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                break;


            default:

                final View view2 = getActivity().getLayoutInflater().inflate(R.layout.my_dialog, null);
                final TextView text2 = view2.findViewById(R.id.textView3);
                text2.setText(message);

                Log.e("MYLOG", "onCreateDialog() > DEFAULTDIALOG | extra: " + extra);
                builder.setView(view2)
                        .setTitle(this.title)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                // An empty negative label leaves the dialog with only the positive button.
                if(negativeButton.isEmpty() == false){
                    builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                }
                break;
        }
        return builder.create();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try{
            // The host context must implement MyDialogListener; otherwise the cast fails and is
            // rethrown with a message naming the context.
            listener = (MyDialogListener) context;
        }catch (ClassCastException e){

            throw new ClassCastException(context.toString() + "Must Implement MyDialogListener");
        }
    }


    /**
     * The host activity implements this to receive purchase requests from the store dialogs.
     */
    public interface MyDialogListener {

        /**
         * Gets "premium" from the store dialog, or the selected label text from the coin dialog.
         */
        void purchase(String purchase);
    }
}
