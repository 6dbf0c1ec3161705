/*
 * Lets the user enter an account holder name, a card number and a bank, sends them through
 * WalletApi.bindBankCard, and finishes with RESULT_OK after a short delay. When started with the
 * "isEdit" extra set, initData first fetches the card already on file and fillForm copies it into
 * the fields. The chosen bank's id lives in bankNameView's tag, set either by fillForm or by the
 * bank picker, and submitBankCard treats a null tag as no bank chosen. The bank list comes from
 * memory, then from a one-day JSON cache under "key_cache_bank", then from the network. The picker
 * dialog is built from that list once and reused.
 */
package com.rennevan.soft.humanrun.act.cash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.cache.Cache;
import com.rennevan.applib.cache.CacheUtil;
import com.rennevan.applib.cache.SystemCache;
import com.rennevan.applib.http.GsonHelper;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.api.WalletApi;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.error.CardNumberWatcher;
import com.rennevan.soft.humanrun.error.TopBarHelper;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.BankCard;
import com.rennevan.soft.humanrun.entity.BankInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 绑定银行卡
 */

public class BindBankCardAct extends BaseActivity {
    /**
     * True when the "isEdit" intent extra was set; only initData reads it, to decide whether to
     * load the existing card.
     */
    private boolean isEdit;

    private EditText realNameEdit;
    private EditText cardNumberEdit;
    private TextView bankNameView;

    /**
     * Built on the first showBankDialog call from whatever bankList held at that moment, then
     * shown again on later calls without being rebuilt.
     */
    private AlertDialog bankDialog;

    /**
     * Banks offered by the picker; it stays null until filled from the cache or by loadBankList,
     * so onClick checks it for null or empty before use.
     */
    private List<BankInfo> bankList;

    /**
     * Holds the card loaded from the server in edit mode, and is replaced by a new object built
     * from the form on each submit that passes validation.
     */
    private BankCard bankCard;

    /**
     * Fetches the saved card only when the network is reachable. A successful result with a null
     * entity leaves the form empty, a failed result goes to ApiErrorHandler, and a null result
     * shows a generic error toast.
     */
    private void loadBankCard() {
        if (NetUtil.isNetworkAvailable(this)) {
            showLoadingDialog("");
            WalletApi.getBankCard(new HttpCallback() {
                @Override
                public void success(Object result, Response response, String body) {
                    // The callback hands back an untyped Object, so it is cast to Result and
                    // routed to the typed onResult below.
                    onResult((Result) result, response, body);
                }

                public void onResult(Result<BankCard> result, Response response, String body) {
                    dismissLoadingDialog();

                    if (result != null) {
                        if (result.success()) {
                            if (result.getEntity() != null) {
                                bankCard = result.getEntity();
                                fillForm();
                            }
                        } else {
                            ApiErrorHandler.handleResult(result, BindBankCardAct.this, true);
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    dismissLoadingDialog();

                    ApiErrorHandler.handleException(BindBankCardAct.this, e);
                }
            }, "getBankCard");
        } else {
            showToast(getString(R.string.error_unnet));
        }
    }

    /**
     * Copies bankCard into the form. The bank id goes into the tag so that a later submit sees a
     * bank already chosen, and the text colour switches to the title colour as the picker does.
     * The real name must be non-null, because its length places the cursor after the last
     * character.
     */
    private void fillForm() {
        bankNameView.setText(bankCard.getBankName());
        bankNameView.setTag(bankCard.getBankId());
        bankNameView.setTextColor(getResources().getColor(R.color.com_title));

        cardNumberEdit.setText(bankCard.getCardNumber());

        realNameEdit.setText(bankCard.getUserRealName());
        realNameEdit.setSelection(bankCard.getUserRealName().length());
    }

    /**
     * Checks the name, then the card number, then the bank, and stops at the first one missing,
     * with focus and a toast. Both texts are trimmed, so a field holding only spaces counts as
     * empty. A request is sent only when all three checks pass.
     */
    private void submitBankCard() {
        String bankRealName = realNameEdit.getText().toString().trim();
        String bankNumber = cardNumberEdit.getText().toString().trim();

        if (TextUtils.isEmpty(bankRealName)) {
            realNameEdit.requestFocus();
            showToast("请输入您的账户名");
        } else if (TextUtils.isEmpty(bankNumber)) {
            cardNumberEdit.requestFocus();
            showToast("请输入您的银行卡号");
        } else if (bankNameView.getTag() == null) {
            showToast("请选择您的开户行");
        } else {
            bankCard = new BankCard();
            // The tag's toString gives the id stored by fillForm or by the picker.
            bankCard.setBankId(bankNameView.getTag().toString());
            bankCard.setBankName(bankNameView.getText().toString().trim());
            bankCard.setCardNumber(bankNumber);
            bankCard.setUserRealName(bankRealName);

            if (NetUtil.isNetworkAvailable(this)) {
                // The keyboard is hidden before the loading dialog appears.
                if (getSoftKeyboard().isShowing()) {
                    getSoftKeyboard().hide();
                }

                showLoadingDialog("");
                WalletApi.bindBankCard(bankCard, new HttpCallback() {
                    @Override
                    public void success(Object result, Response response, String body) {
                        onResult((Result) result, response, body);
                    }

                    public void onResult(Result<Object> result, Response response, String body) {
                        dismissLoadingDialog();

                        if (result != null) {
                            if (result.success()) {
                                showToast("绑定成功");
                                // On success the screen closes through finishDelayed rather than
                                // at once.
                                finishDelayed();
                            } else {
                                ApiErrorHandler.handleResult(result, BindBankCardAct.this, true);
                            }
                        } else {
                            showToast(getString(R.string.error_do));
                        }
                    }

                    @Override
                    public void failure(Request request, Response response, IOException e) {
                        dismissLoadingDialog();

                        ApiErrorHandler.handleException(BindBankCardAct.this, e);
                    }
                });
            } else {
                showToast(getString(R.string.error_unnet));
            }
        }
    }

    /**
     * Copies each bank's name into an array in list order, so the index the dialog reports for a
     * tap maps straight back to the same BankInfo in bankList. A tap sets the tag to that bank's
     * id and the text to its name.
     */
    private void showBankDialog() {
        if (bankDialog == null) {
            String[] bankNames = new String[bankList.size()];
            for (int i = 0; i < bankNames.length; i++) {
                bankNames[i] = bankList.get(i).getBankName();
            }

            bankDialog = new AlertDialog.Builder(this).setTitle("选择开户行")
                    .setItems(bankNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BankInfo bank = bankList.get(which);
                            bankNameView.setTag(bank.getId());
                            bankNameView.setText(bank.getBankName());

                            bankNameView.setTextColor(getResources().getColor(R.color.com_title));
                        }
                    }).create();
        }

        bankDialog.show();
    }

    /**
     * A non-empty list is stored as JSON with the current time, which starts the one-day window
     * that onClick checks, and the picker then opens at once. An empty list also clears any old
     * cache entry, so the next tap asks the server again. A null entity does nothing beyond
     * closing the loading dialog.
     */
    private void loadBankList() {
        if (NetUtil.isNetworkAvailable(this)) {
            showLoadingDialog("");
            WalletApi.getBankList(new HttpCallback() {
                @Override
                public void success(Object result, Response response, String body) {
                    onResult((Result) result, response, body);
                }

                public void onResult(Result<List<BankInfo>> result, Response response, String body) {
                    dismissLoadingDialog();

                    if (result != null) {
                        if (result.success()) {
                            if (result.getEntity() != null) {
                                bankList = result.getEntity();
                                if (bankList != null && bankList.size() != 0) {
                                    SystemCache.getCache().put("key_cache_bank",
                                            new Cache(GsonHelper.getGson().toJson(bankList), new Date()));
                                    showBankDialog();
                                } else {
                                    SystemCache.getCache().remove("key_cache_bank");
                                    showToast("没有选择的银行");
                                }
                            }
                        } else {
                            ApiErrorHandler.handleResult(result, BindBankCardAct.this, true);
                        }
                    } else {
                        showToast(getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException e) {
                    dismissLoadingDialog();

                    ApiErrorHandler.handleException(BindBankCardAct.this, e);
                }
            });
        } else {
            showToast(getString(R.string.error_unnet));
        }
    }

    /**
     * The Handler uses the calling thread's looper. After 300 ms it hides the keyboard, sets
     * RESULT_OK for the caller and finishes.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getSoftKeyboard().isShowing()) {
                    getSoftKeyboard().hide();
                }

                setResult(RESULT_OK);
                finish();
            }
        }, 300);
    }

    @Override
    public void initParams() {
        // Defaults to false when the extra is absent, so a plain start shows an empty form.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_bankcard;
    }

    @Override
    public void initToolbar() {
        TopBarHelper.setupTopBar(this, R.string.bindbankcard, 0, -1, this);
    }

    @Override
    public void initView() {
        realNameEdit = (EditText) findViewById(R.id.et_realName);
        cardNumberEdit = (EditText) findViewById(R.id.et_cardNumber);
        bankNameView = (TextView) findViewById(R.id.tv_bankName);
    }

    @Override
    public void initListener() {
        // Card-number input passes through CardNumberWatcher as the user types.
        cardNumberEdit.addTextChangedListener(new CardNumberWatcher(cardNumberEdit));

        bankNameView.setOnClickListener(this);

        findViewById(R.id.btn_post).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Only edit mode loads existing data; otherwise the form starts empty.
        if (isEdit) {
            loadBankCard();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button hides the keyboard before finishing.
        if (v.getId() == R.id.btn_left) {
            if (getSoftKeyboard().isShowing()) {
                getSoftKeyboard().hide();
            }

            this.finish();
        } else if (v.getId() == R.id.tv_bankName) {
            // The list is taken from memory first, then from the cache, then from the server.
            if (bankList == null || bankList.size() == 0) {
                Cache cache = SystemCache.getCache().get("key_cache_bank");
                // For example, an entry written 25 hours ago is past the window, so it is removed
                // and loadBankList runs. One written an hour ago is parsed back into a List of
                // BankInfo through the TypeToken and shown without any request.
                if (cache != null) {
                    // 银行列表缓存一天
                    if (CacheUtil.isExpired(cache.getDate(), 86400000L)) {
                        SystemCache.getCache().remove("key_cache_bank");
                        loadBankList();
                    } else {
                        bankList = GsonHelper.getGson().fromJson(cache.getContent(), new TypeToken<List<BankInfo>>() {
                        }.getType());
                        showBankDialog();
                    }
                } else {
                    loadBankList();
                }
            } else {
                showBankDialog();
            }
        } else if (v.getId() == R.id.btn_post) {
            submitBankCard();
        }
    }
}
