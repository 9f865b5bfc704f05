/*
 * Shows the order number from the intent and a confirm button whose label, like the title, is msg.
 * A click shows the loading dialog and posts operation refund, with an empty remark, for the
 * signed-in user. On status 1 the screen toasts that the request was submitted and closes. On any
 * other status it toasts the server's msg and stays open. On a network error it toasts 网络异常.
 */
package cdv.bishan.mobilestation.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cdv.bishan.mobilestation.MyApplication;
import cdv.bishan.mobilestation.R;
import cdv.bishan.mobilestation.api.Abs;
import cdv.bishan.mobilestation.api.GbApi;
import cdv.bishan.mobilestation.view.LoadingDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks for a refund or a return of the order under "orlder_id"; "msg" names which one.
 */
public class RefundUI extends AbsActionUI {
    private String orderSn;
    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        // The key is spelled orlder_id, and the sender must use exactly that spelling.
        orderSn = getIntent().getStringExtra("orlder_id");
        String msg = getIntent().getStringExtra("msg");
        setTitle(msg);
        mDialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.refund_order_sn)).setText(orderSn);
        Button confirm = findViewById(R.id.refund_confirm);
        confirm.setText(msg);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refund();
            }
        });
    }

    private void refund() {
        mDialog.show();
        // Needs a signed-in user, because the uid is read from MyApplication at click time and not
        // when the screen opens.
        GbApi.getGbApi().orderOperation(MyApplication.getCurrentUser().uid, orderSn, "refund", "", new Callback<Abs>() {
            @Override
            public void failure(RetrofitError error) {
                mDialog.dismiss();
                makeToast("网络异常");
            }

            @Override
            public void success(Abs abs, Response response) {
                if (abs.status.equals("1")) {
                    makeToast("申请已提交");
                    // Only success closes the screen, so a refused request leaves it open to be
                    // tried again.
                    finish();
                } else {
                    makeToast(abs.msg);
                }
                // The dialog is dismissed on both branches, after finish on success.
                mDialog.dismiss();
            }
        });
    }
}
