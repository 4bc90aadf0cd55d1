/*
 * Shows a dialog with its own on-screen hex keypad (0–9, A–F and a backspace key) that edits one
 * EditText while the system keyboard is suppressed, then reports the typed string, a cancel or a
 * scan request to a HexInputDialogListener. Key presses arrive through the JAImageButton
 * callbacks: character keys insert their tag at the cursor, and the backspace key deletes once on
 * a tap or repeatedly while held. The repeat uses a delayed runnable and a CustomTimer that share
 * the isPress and isLongPress flags. Every text change re-runs updateConfirmEnable, which makes
 * the confirm button clickable only once the text reaches minLength. View fields are assigned in
 * onCreate, which Dialog runs on the first show() or create(), so the public setters must be
 * called after that.
 */
package com.torrorix.tpms.customViews.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.torrorix.tpms.R;
import com.torrorix.tpms.customViews.customViews.JAImageButton;
import com.torrorix.tpms.enums.ButtonState;
import com.torrorix.tpms.tools.CustomTimer;
import com.torrorix.tpms.tools.MainHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HexInputDialog extends Dialog implements View.OnClickListener, JAImageButton.JAImageButtonListener, JAImageButton.JAImageButtonPressListener{
    private TextView titleTV;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private View scanBtn;

    private EditText editText;
    private JAImageButton delButton;

    /**
     * Receives the result of whichever of the three buttons is clicked; it may stay null, in which
     * case clicks only dismiss the dialog.
     */
    public HexInputDialogListener listener;
    /**
     * True from the moment backspace is pressed until touchButtonClick ends that press; the repeat
     * timer keeps deleting only while this holds.
     */
    private boolean isPress;
    /**
     * Pending delayed task that switches backspace into repeat mode; it is kept so that the end of
     * the press or a new press can cancel it.
     */
    private Runnable runnable;
    /**
     * Set once the hold delay has elapsed; it tells touchButtonClick that repeated deletes already
     * happened, so it must not delete one more.
     */
    private boolean isLongPress;
    /**
     * Created lazily on the first long press and reused after that.
     */
    private CustomTimer customTimer;
    private List<JAImageButton> allImageButtons = new ArrayList<>();
    /**
     * Holds only the A–F keys, so setCButtonState can change the letter keys without touching the
     * digits.
     */
    private List<JAImageButton> cImageButtons = new ArrayList<>();
    /**
     * Defaults to Integer.MAX_VALUE, so no text is long enough and the confirm button stays
     * inactive until setMinLength lowers it.
     */
    private int minLength = Integer.MAX_VALUE;
    public HexInputDialog(Context context) {
        super(context);
    }

    public HexInputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HexInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hex_input);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        initViews();
        initData();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN lets the status bar show above the dialog, so the colour set
        // next is visible.
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().setStatusBarColor(getContext().getColor(R.color.page_background_color));
    }
    private void initViews(){
        titleTV = findViewById(R.id.dialog_title);
        cancelBtn = findViewById(R.id.btn_cancel);
        confirmBtn = findViewById(R.id.btn_agreed);
        scanBtn = findViewById(R.id.scan_btn);


        cancelBtn.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        editText = findViewById(R.id.edit_text);
        editText.requestFocus();
        // Focus is requested first so the field shows a cursor; the system keyboard is then
        // suppressed so only the custom keypad edits the field.
        disableSystemKeyboard(editText);
        initKeyboards();
        // Each insert, delete or setText fires onTextChanged, which re-evaluates whether confirm
        // is allowed.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChange();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // layout stable | layout fullscreen | immersive sticky
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        BarUtils.setNavBarColor(getWindow(), getContext().getColor(R.color.navigation_bar_color));
    }
    private void textChange(){
        updateConfirmEnable();
    }
    private void initData(){
        getContext();
    }
    /**
     * Only stores the value; the confirm button is re-evaluated on the next text change or
     * setEditText call. Example: with 8, the text 1A2B (length 4) leaves confirm inactive, while
     * 1A2B3C4D enables it.
     */
    public void setMinLength(int minLength){
        this.minLength = minLength;
    }
    private void initKeyboards(){


        // Each key gets its normal and pressed images, starts in STATE_NORMAL and carries its
        // character as a String tag, which touchButtonClick inserts verbatim. The backspace key
        // has no tag and is the only key that also gets a press listener, which drives
        // hold-to-repeat.
        JAImageButton jaImageButton1 = findViewById(R.id.btn_1);
        jaImageButton1.normalImgId = R.mipmap.keyboard_1;
        jaImageButton1.highlightImgId = R.mipmap.keyboard_1_click;
        jaImageButton1.disableImgId = R.mipmap.keyboard_1_click;
        jaImageButton1.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButton1.setTag("1");
        allImageButtons.add(jaImageButton1);

        JAImageButton jaImageButton2 = findViewById(R.id.btn_2);
        jaImageButton2.normalImgId = R.mipmap.keyboard_2;
        jaImageButton2.highlightImgId = R.mipmap.keyboard_2_click;
        jaImageButton2.disableImgId = R.mipmap.keyboard_2_click;
        jaImageButton2.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButton2.setTag("2");
        allImageButtons.add(jaImageButton2);

        JAImageButton jaImageButton3 = findViewById(R.id.btn_3);
        jaImageButton3.normalImgId = R.mipmap.keyboard_3;
        jaImageButton3.highlightImgId = R.mipmap.keyboard_3_click;
        jaImageButton3.disableImgId = R.mipmap.keyboard_3_click;
        jaImageButton3.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButton3.setTag("3");
        allImageButtons.add(jaImageButton3);

        JAImageButton jaImageButton0 = findViewById(R.id.btn_0);
        jaImageButton0.normalImgId = R.mipmap.keyboard_0;
        jaImageButton0.highlightImgId = R.mipmap.keyboard_0_click;
        jaImageButton0.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButton0.setTag("0");
        allImageButtons.add(jaImageButton0);

        delButton = findViewById(R.id.btn_del);
        delButton.normalImgId = R.mipmap.keyboard_backspace;
        delButton.highlightImgId = R.mipmap.keyboard_backspace_click;
        delButton.disableImgId = R.mipmap.keyboard_backspace_click;
        delButton.setButtonState(ButtonState.STATE_NORMAL);
        delButton.listener = this;
        delButton.pressListener = this;

        JAImageButton jaImageButton4 = findViewById(R.id.btn_4);
        jaImageButton4.normalImgId = R.mipmap.keyboard_4;
        jaImageButton4.highlightImgId = R.mipmap.keyboard_4_click;
        jaImageButton4.disableImgId = R.mipmap.keyboard_4_click;
        jaImageButton4.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButton4.setTag("4");
        allImageButtons.add(jaImageButton4);

        JAImageButton jaImageButton5 = findViewById(R.id.btn_5);
        jaImageButton5.normalImgId = R.mipmap.keyboard_5;
        jaImageButton5.highlightImgId = R.mipmap.keyboard_5_click;
        jaImageButton5.disableImgId = R.mipmap.keyboard_5_click;
        jaImageButton5.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButton5.setTag("5");
        allImageButtons.add(jaImageButton5);

        JAImageButton jaImageButton6 = findViewById(R.id.btn_6);
        jaImageButton6.normalImgId = R.mipmap.keyboard_6;
        jaImageButton6.highlightImgId = R.mipmap.keyboard_6_click;
        jaImageButton6.disableImgId = R.mipmap.keyboard_6_click;
        jaImageButton6.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButton6.setTag("6");
        allImageButtons.add(jaImageButton6);

        JAImageButton jaImageButtonA = findViewById(R.id.btn_a);
        jaImageButtonA.normalImgId = R.mipmap.keyboard_a;
        jaImageButtonA.highlightImgId = R.mipmap.keyboard_a_click;
        jaImageButtonA.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButtonA.setTag("A");
        allImageButtons.add(jaImageButtonA);

        JAImageButton jaImageButtonB = findViewById(R.id.btn_b);
        jaImageButtonB.normalImgId = R.mipmap.keyboard_b;
        jaImageButtonB.highlightImgId = R.mipmap.keyboard_b_click;
        jaImageButtonB.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButtonB.setTag("B");
        allImageButtons.add(jaImageButtonB);

        JAImageButton jaImageButtonC = findViewById(R.id.btn_c);
        jaImageButtonC.normalImgId = R.mipmap.keyboard_c;
        jaImageButtonC.highlightImgId = R.mipmap.keyboard_c_click;
        jaImageButtonC.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButtonC.setTag("C");
        allImageButtons.add(jaImageButtonC);

        JAImageButton jaImageButton7 = findViewById(R.id.btn_7);
        jaImageButton7.normalImgId = R.mipmap.keyboard_7;
        jaImageButton7.highlightImgId = R.mipmap.keyboard_7_click;
        jaImageButton7.disableImgId = R.mipmap.keyboard_7_click;
        jaImageButton7.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButton7.setTag("7");
        allImageButtons.add(jaImageButton7);

        JAImageButton jaImageButton8 = findViewById(R.id.btn_8);
        jaImageButton8.normalImgId = R.mipmap.keyboard_8;
        jaImageButton8.highlightImgId = R.mipmap.keyboard_8_click;
        jaImageButton8.disableImgId = R.mipmap.keyboard_8_click;
        jaImageButton8.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButton8.setTag("8");
        allImageButtons.add(jaImageButton8);

        JAImageButton jaImageButton9 = findViewById(R.id.btn_9);
        jaImageButton9.normalImgId = R.mipmap.keyboard_9;
        jaImageButton9.highlightImgId = R.mipmap.keyboard_9_click;
        jaImageButton9.disableImgId = R.mipmap.keyboard_9_click;
        jaImageButton9.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButton9.setTag("9");
        allImageButtons.add(jaImageButton9);

        JAImageButton jaImageButtonD = findViewById(R.id.btn_d);
        jaImageButtonD.normalImgId = R.mipmap.keyboard_d;
        jaImageButtonD.highlightImgId = R.mipmap.keyboard_d_click;
        jaImageButtonD.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButtonD.setTag("D");
        allImageButtons.add(jaImageButtonD);

        JAImageButton jaImageButtonE = findViewById(R.id.btn_e);
        jaImageButtonE.normalImgId = R.mipmap.keyboard_e;
        jaImageButtonE.highlightImgId = R.mipmap.keyboard_e_click;
        jaImageButtonE.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButtonE.setTag("E");
        allImageButtons.add(jaImageButtonE);

        JAImageButton jaImageButtonF = findViewById(R.id.btn_f);
        jaImageButtonF.normalImgId = R.mipmap.keyboard_f;
        jaImageButtonF.highlightImgId = R.mipmap.keyboard_f_click;
        jaImageButtonF.setButtonState(ButtonState.STATE_NORMAL);
        jaImageButtonF.setTag("F");
        allImageButtons.add(jaImageButtonF);

        // Character keys get the click listener here, after all of them are collected; backspace
        // was wired separately above and is not in this list.
        for (int i = 0; i < allImageButtons.size(); i++) {
            allImageButtons.get(i).listener = this;
        }

        cImageButtons.add(jaImageButtonA);
        cImageButtons.add(jaImageButtonB);
        cImageButtons.add(jaImageButtonC);
        cImageButtons.add(jaImageButtonD);
        cImageButtons.add(jaImageButtonE);
        cImageButtons.add(jaImageButtonF);
    }

    /**
     * Applies the same state to each of the six letter keys; digit and backspace keys are left as
     * they are.
     */
    public void setCButtonState(ButtonState buttonState){
        for (int i = 0; i < cImageButtons.size(); i++) {
            cImageButtons.get(i).setButtonState(buttonState);
        }
    }
    /**
     * Below minLength the confirm button is greyed and its click listener removed, so onClick
     * never sees a confirm click for text that is too short. At or above minLength the darker
     * colour returns and this dialog is attached as the listener again. Runs on every text change
     * and from setEditText.
     */
    public void updateConfirmEnable(){
        if (editText.getText().toString().length() < this.minLength){
            confirmBtn.setTextColor(getContext().getColor(R.color.common_color));
            confirmBtn.setOnClickListener(null);
        }else {
            confirmBtn.setTextColor(getContext().getColor(R.color.common_dark_color));
            confirmBtn.setOnClickListener(this);
        }
    }
    /**
     * Overloads Dialog.setTitle with a String version that writes to the layout's own title view;
     * a null or empty title hides that view.
     */
    public void setTitle(String title){
        if (!StringUtils.isEmpty(title)){
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(title);
        }else {
            titleTV.setVisibility(View.GONE);
            titleTV.setText(title);
        }
    }
    public void setEditText(String hexNumber){
        // A null value keeps the current text. Otherwise the cursor moves to the end so further
        // keys append. Confirm is re-evaluated in both cases, which also covers a null value that
        // fires no text change.
        if (hexNumber != null){
            editText.setText(hexNumber);
            editText.setSelection(hexNumber.length());
        }
        updateConfirmEnable();
    }
    public void setCancelText(String cancelText){
        cancelBtn.setText(cancelText);
        cancelBtn.setVisibility(View.VISIBLE);
    }

    public void setConfirmText(String confirmText){
        confirmBtn.setText(confirmText);
    }
    /**
     * Each branch notifies the listener, if one is set, before dismissing, so listener code runs
     * while the dialog is still showing. Confirm clicks arrive only after updateConfirmEnable has
     * attached this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == cancelBtn.getId()){
            if (listener != null){
                listener.cancelBtnClicked();
            }
            dismiss();
        }else if (v.getId() == confirmBtn.getId()){
            String hexStr = editText.getText().toString();
            if (listener != null){
                listener.confirmBtnClicked(hexStr);
            }
            dismiss();
        }else if (v.getId() == scanBtn.getId()){
            if (listener != null){
                listener.scanBtnClicked();
            }
            dismiss();
        }
    }

    /**
     * Keeps the EditText focusable and showing a cursor while stopping the system keyboard from
     * appearing.
     */
    private void disableSystemKeyboard(EditText editText) {
        // On API level 10 and below, the input type is cleared instead.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // Hides the soft keyboard for this window and calls setShowSoftInputOnFocus(false)
            // through reflection. If the lookup or the call throws, the stack trace is printed and
            // only the window setting applies.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> editTextClass = EditText.class;
                Method setSoftInputShownOnFocus = editTextClass.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});

                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void touchButtonClick(View v) {
        // For backspace this ends the press begun in touchButtonPress: the pending hold task is
        // cancelled and isPress is cleared, so the repeat timer stops deleting.
        if (v.getId() == delButton.getId()){
            isPress = false;
            if (runnable != null){
                MainHandler.getInstance().removeCallbacks(runnable);
            }
            // A tap shorter than the hold delay deletes exactly one character here; after a long
            // press the timer has already deleted, so nothing more is removed.
            if (!isLongPress){
                deleteCh();
            }
            stopTimer();
            // The next press starts short.
            isLongPress = false;
        }else {
            // Other keys insert their tag; for example, the C key inserts "C" at the cursor.
            String tag = (String)v.getTag();
            insertCh(tag);
        }
    }

    /**
     * Begins a possible long press on backspace, the only key with this press listener. Any
     * earlier pending task is removed so only one is queued. The new task calls startLong after
     * the 800 delay unless touchButtonClick cancels it first.
     */
    @Override
    public void touchButtonPress(View view) {
        isPress = true;

        if (runnable != null){
            MainHandler.getInstance().removeCallbacks(runnable);
        }
        runnable = new Runnable() {
            public void run() {
                startLong();
            }
        };
        MainHandler.getInstance().postDelayed(runnable, 800);

    }
    public void insertCh(String hexStr){
        // Inserts at the selection start; if a range is selected, the character goes in front of
        // it and the selected text remains.
        int cursorIndex = editText.getSelectionStart();
        editText.getEditableText().insert(cursorIndex, hexStr);
    }

    public void deleteCh(){

        //在调用一次删除键
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        // Sending a DEL key down and up through the EditText makes it act like a hardware
        // backspace. It removes a selection or the character before the cursor, and does nothing
        // at position 0.
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
        editText.onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);
    }

    /**
     * Runs from the delayed task: it marks the press as long, then starts the repeat timer.
     */
    private void startLong(){
        isLongPress = true;
        startTimer();
    }
    private void startTimer(){
        // Stopping first prevents two runs from overlapping when this is re-entered from
        // timeReach.
        stopTimer();
        if (customTimer == null){
            customTimer = new CustomTimer(100,false);
            customTimer.callBack = new CustomTimer.CustomTimerCallBack() {
                @Override
                public void timerCallback(CustomTimer timer) {
                    timeReach();
                }
            };
        }
        customTimer.startTimer(true);
    }

    private void stopTimer(){
        if (customTimer != null){
            customTimer.stopTimer();
        }
    }

    /**
     * On each tick while the key is still held, this rearms the timer and deletes one character,
     * so holding keeps removing characters. Once isPress is false the timer is not rearmed and the
     * chain ends.
     */
    private void timeReach(){
        if (isPress){
            startTimer();
            deleteCh();
        }
    }

    /**
     * Callbacks fired by onClick just before the dialog dismisses itself; confirm receives the
     * field text as typed.
     */
    public interface HexInputDialogListener {
        public void cancelBtnClicked();
        public void confirmBtnClicked(String hex);
        public void scanBtnClicked();
    }
}
