/*
 * Drives the bank-card step of identity verification on one screen. It takes the name and ID
 * number from the launching intent and lets the user either type a card number or capture one
 * through the camera OCR activity. A text watcher keeps the number grouped in fours and enables
 * the next button once it is long enough. btnNext then looks up the card type and bank, and btnRz
 * sends the ID number, name and card number for verification, reports the outcome through the
 * shared callback in PriderexAuthSDK, sets result 501 or 502 and closes. All replies arrive in the
 * HttpCallback methods, which tell requests apart by object identity.
 */
package cn.priderex.authsdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.http.BaseResponse;
import cn.priderex.authsdk.http.HttpCallback;
import cn.priderex.authsdk.http.RequestManager;
import cn.priderex.authsdk.http.request.BankCardAuthRequest;
import cn.priderex.authsdk.http.request.BankCardInfoRequest;
import cn.priderex.authsdk.http.request.BankCardOcrRequest;
import cn.priderex.authsdk.http.bean.BankCardInfo;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.SDKUtil;

import com.baidu.ocr.sdk.OCR;
import com.priderex.ocr.ui.util.CaptureFileHelper;
import com.priderex.ocr.ui.camera.CameraActivity;

/**
 * 本页面为银行卡认证页面
 */
public class LFBankcardActivity extends TemplatedActivity implements HttpCallback {

    /**
     * Created in onCreate after initViews, with this activity as the HttpCallback that receives
     * every reply.
     */
    private RequestManager requestManager;
    private TextView idCardNameView;
    private TextView idCardNoView;
    /**
     * Both come from the launching intent's idcardname and idcardno extras and are sent unchanged
     * with the verification request.
     */
    private String idCardName;
    private String idCardNumber;
    /**
     * Set either by btnNext from the edit field, spaces included, or by a successful OCR reply;
     * btnRz sends whatever value it holds at that moment.
     */
    private String bankCardNumber;
    private EditText bankCardEdit;
    private Button nextButton;
    private ImageView ocrImageView;
    /**
     * Hidden at start and made visible only after the card-info lookup succeeds, when the next
     * button is hidden instead.
     */
    private LinearLayout resultLayout;
    private TextView cardTypeView, bankNameView;
    private View dividerView;
    // 银行卡信息获取
    private BankCardInfoRequest cardInfoRequest;
    // 银行卡认证
    private BankCardAuthRequest authRequest;
    // 银行卡识别
    private BankCardOcrRequest recognizeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("远程身份银行卡认证");
        setContentView(R.layout.priderex_lf_bankcard);
        // Views must be bound before applyTheme runs, because applyTheme styles nextButton.
        initViews();
        applyTheme();
        requestManager = new RequestManager(this, this);
    }

    private void applyTheme() {
        mTitle.setTextColor(PriderexAuthSDK.actionBarTextColor);
        mActionLayout.setBackgroundColor(PriderexAuthSDK.actionBarBackgroundColor);
        // The button starts disabled, so it gets the unclickable colour here; the watcher and the
        // OCR reply switch it to the SDK button colour.
        nextButton.setBackgroundColor(getResources().getColor(R.color.priderex_default_btn_bg_color_unclickable));
        nextButton.setTextColor(PriderexAuthSDK.buttonTextColor);
    }

    private void initViews() {
        resultLayout = (LinearLayout) findViewById(R.id.layout_rz);
        resultLayout.setVisibility(View.GONE);
        idCardNameView = (TextView) findViewById(R.id.idcard_name);
        idCardNoView = (TextView) findViewById(R.id.idcard_no);
        bankCardEdit = (EditText) findViewById(R.id.bankcard_no);
        ocrImageView = (ImageView) findViewById(R.id.img_bank_ocr);
        dividerView = (View) findViewById(R.id.view_line);

        Intent intent = getIntent();
        // Both extras are needed because they go into the verification request; without them the
        // user is told to verify the ID card first and the activity finishes.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("idcardname"))
                || TextUtils.isEmpty(intent.getStringExtra("idcardno"))) {
            Toast.makeText(getApplicationContext(), "请先进行身份证认证", Toast.LENGTH_SHORT).show();
            finish();
        }
        idCardName = intent.getStringExtra("idcardname");
        idCardNumber = intent.getStringExtra("idcardno");
        idCardNameView.setText(idCardName);
        idCardNoView.setText(idCardNumber);

        nextButton = (Button) findViewById(R.id.btn_config_no);
        // Stays disabled until the watcher sees more than 8 characters or an OCR reply fills in a
        // number.
        nextButton.setEnabled(false);

        cardTypeView = (TextView) findViewById(R.id.bankcard_type);
        bankNameView = (TextView) findViewById(R.id.bankcard_bank);


        // Formats the number as groups of four separated by spaces. beforeTextChanged records the
        // old length and space count, onTextChanged copies the new text into buffer and decides
        // whether to reformat, and afterTextChanged rebuilds the text and places the cursor.
        bankCardEdit.addTextChangedListener(new TextWatcher() {

            int lastLength = 0;
            int currentLength = 0;
            boolean needFormat = false;
            int cursorPositon = 0;
            private char[] temp;
            private StringBuffer buffer = new StringBuffer();
            int nSpaceSum = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Cleared here because onTextChanged appends the full new text to buffer on every
                // edit.
                lastLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                // Spaces in the old text; afterTextChanged compares this count with the spaces it
                // inserts to decide how far to shift the cursor.
                nSpaceSum = 0;
                for (int v = 0; v < s.length(); v++) {
                    if (s.charAt(v) == ' ')
                        nSpaceSum++;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentLength = s.length();
                buffer.append(s.toString());
                // Reformats only when the length changed and is over 3 characters. The flag also
                // ends the nested pass: setText in afterTextChanged re-enters the watcher while
                // needFormat is still true, so that pass clears the flag and does nothing.
                if (currentLength == lastLength || currentLength <= 3 || needFormat) {
                    needFormat = false;
                } else {
                    needFormat = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (needFormat) {
                    // Read before setText, which replaces the text and its selection.
                    cursorPositon = bankCardEdit.getSelectionEnd();
                    int index = 0;
                    // Strips every space; index advances only when nothing was deleted, so
                    // adjacent spaces are all removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ')
                            buffer.deleteCharAt(index);
                        else
                            index++;
                    }

                    index = 0;
                    int nSpaceCount = 0;
                    while (index < buffer.length()) {
                        // Positions 4, 9, 14 and 19 in the growing buffer put a space after each
                        // group of four digits. For 12345 a space goes in at index 4, giving 1234
                        // 5, and nSpaceCount becomes 1.
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, ' ');
                            nSpaceCount++;
                        }
                        index++;
                    }

                    // Moves the cursor past newly added spaces. Typing 5 after 1234 leaves the
                    // cursor at 5 with no spaces before; one space is added, so the cursor moves
                    // to 6, just after the 5.
                    if (nSpaceCount > nSpaceSum) {
                        cursorPositon += nSpaceCount - nSpaceSum;
                    }

                    temp = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), temp, 0);
                    String str = buffer.toString();
                    // Clamped to between zero and the new text length so setSelection gets a valid
                    // position.
                    if (cursorPositon > str.length()) {
                        cursorPositon = str.length();
                    } else if (cursorPositon < 0) {
                        cursorPositon = 0;
                    }
                    bankCardEdit.setText(str);
                    // More than 8 characters means at least 8 digits plus a space; for example,
                    // 1234 5678 is 9 characters.
                    if (str.length() > 8) {
                        nextButton.setEnabled(true);
                        nextButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setBackgroundColor(getResources().getColor(R.color.priderex_default_btn_bg_color_unclickable));
                    }
                    // Applied after setText because setText resets the selection.
                    Selection.setSelection(bankCardEdit.getText(), cursorPositon);
                    needFormat = false;
                }
            }
        });

    }

    /**
     * Click handler that opens the camera OCR activity in bank-card mode; the photo goes to the
     * CaptureFileHelper output file and control returns in onActivityResult under
     * LF_SCAN_BANK_CARD_REQUEST.
     */
    public void banckCarOcr(View v) {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                CaptureFileHelper.getOutputFile(getApplicationContext()).getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        /**传递原生授权码*/
        intent.putExtra("nativeToken", OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable", true);
        startActivityForResult(intent, PriderexAuthSDK.LF_SCAN_BANK_CARD_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled captures are ignored.
        if (PriderexAuthSDK.LF_SCAN_BANK_CARD_REQUEST == requestCode && resultCode == RESULT_OK) {
            // Reads back the same output file path that banckCarOcr gave the camera activity.
            final String imagePath = CaptureFileHelper.getOutputFile(getApplicationContext()).getAbsolutePath();
            // Decoding and converting the image run off the UI thread; the preview and the OCR
            // request are posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 读取图片并更新到UI
                    Bitmap btimap = ImgUtil.getBitmapByPath(imagePath);
                    // Kept in the shared static field, which is set back to null once verification
                    // has a result.
                    PriderexAuthSDK.bankCardData = SDKUtil.Bitmap2Bytes(btimap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ocrImageView.setImageBitmap(btimap);
                            recognizeBankCard(PriderexAuthSDK.bankCardData);
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * 银行卡识别
     *
     * @param imageData 银行卡图片数据
     */
    private void recognizeBankCard(byte[] imageData) {
        // Shown only when not already showing; each reply callback dismisses it.
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setLabel("银行卡识别中...");
            processDialog.show();
        }
        // Kept in a field so onHttpRequestSuccess can recognise this reply by identity.
        recognizeRequest = new BankCardOcrRequest(imageData);
        requestManager.sendRequest(recognizeRequest);
    }

    public void btnNext(View v) {
        // Takes the text as displayed, so the spaces added by the watcher are included.
        bankCardNumber = bankCardEdit.getText().toString();
        if (TextUtils.isEmpty(bankCardNumber)) {
            Toast.makeText(getApplicationContext(), "请先识别卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setLabel("获取银行卡信息");
            processDialog.show();
        }
        cardInfoRequest = new BankCardInfoRequest(bankCardNumber);
        requestManager.sendRequest(cardInfoRequest);
    }

    public void btnRz(View v) {
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setLabel("实名认证中…");
            processDialog.show();
        }
        // Uses bankCardNumber from the last btnNext or OCR reply, not the current field text.
        authRequest = new BankCardAuthRequest(idCardNumber, idCardName, bankCardNumber);
        requestManager.sendRequest(authRequest);
    }

    @Override
    public void onHttpRequestSuccess(BaseResponse response, int requestCode) {
        if (processDialog != null && processDialog.isShowing())
            processDialog.dismiss();
        // 银行卡认证
        if (authRequest == response) {
            int resultCode = 0;
            // Status 0 means success. The shared callback is told either way, and 501 or 502
            // becomes the activity result for the caller.
            if (authRequest.getStatus() == 0) {
                if (PriderexAuthSDK.authenticationCallBack != null)
                    PriderexAuthSDK.authenticationCallBack.onAuthenticationSuccessful();
                resultCode = 501;
            } else {
                if (PriderexAuthSDK.authenticationCallBack != null)
                    PriderexAuthSDK.authenticationCallBack.onAuthenticationFailed(-1, authRequest.getMessage());
                resultCode = 502;
            }
            setResult(resultCode);
            // Clears the captured card image once verification has an outcome.
            PriderexAuthSDK.bankCardData = null;
            finish();
        } else if (cardInfoRequest == response) {
            if (cardInfoRequest.getStatus() == 0) {
                nextButton.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                // Locking the field keeps the shown number equal to the one that was looked up.
                bankCardEdit.setEnabled(false);
                cardTypeView.setText(cardInfoRequest.getResult().getCardType());
                bankNameView.setText(cardInfoRequest.getResult().getBankName());
            } else {
                showToast(cardInfoRequest.getMessage());
            }
        } else if (recognizeRequest == response) {
            int errcode = recognizeRequest.getStatus();
            if (errcode == 0) {
                BankCardInfo info = recognizeRequest.getResult();
                if (info != null) {
                    // setText below passes through the watcher, which regroups the displayed
                    // number into fours, while bankCardNumber keeps the form the OCR reply gave.
                    bankCardNumber = info.getCardNo();
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
                    bankCardEdit.setText(bankCardNumber);
                }
            } else {
                if(errcode == 10023) {
                    Toast.makeText(this, recognizeRequest.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, recognizeRequest.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onHttpRequestError(BaseResponse response, int requestCode) {
        // Dismissed first so the dialog does not stay up after a failure; each branch then shows a
        // message for its request kind.
        if (processDialog != null && processDialog.isShowing())
            processDialog.dismiss();
        if (authRequest == response) {
            showToast("银行卡校验失败");
        } else if (cardInfoRequest == response) {
            showToast("获取银行卡信息失败");
        } else if (recognizeRequest == response) {
            showToast("网络请求失败，请重试");
        }
    }

    /**
     * Posts through runOnUiThread, so callers need not be on the UI thread.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LFBankcardActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
