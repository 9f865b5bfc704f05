/*
 * Shows one order's details for the current user and runs the actions allowed on it. onCreate
 * takes the order number from the intent, and loadDetailOrder requests the details with this
 * activity as the callback. On status "1", success stores the model, and setView fills the texts,
 * sizes the goods list and picks the visible buttons from order_tag. Each button handler sends one
 * orderOperation or gotoPay request for orderSn, most of them after a confirm dialog, with mDialog
 * shown until the reply. onResume reloads the details, so a second request follows onCreate and a
 * new one is sent on every return to this screen.
 */
package cdv.bishan.mobilestation.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cdv.bishan.mobilestation.MyApplication;
import cdv.bishan.mobilestation.R;
import cdv.bishan.mobilestation.adapter.MineOrderDetailAdapter;
import cdv.bishan.mobilestation.api.Abs;
import cdv.bishan.mobilestation.api.AbsObject;
import cdv.bishan.mobilestation.api.GbApi;
import cdv.bishan.mobilestation.data.MineOrderDetailedModel;
import cdv.bishan.mobilestation.data.PayModel;
import cdv.bishan.mobilestation.view.LoadingDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is the Retrofit callback for the detail request only. Each action request uses its
 * own anonymous callback.
 */
public class MineOrderDetailUI extends AbsActionUI implements Callback<AbsObject<MineOrderDetailedModel>> {
    @Bind(R.id.textview_order_status)
    TextView mOrderStatus;

    @Bind(R.id.listview_goods)
    ListView mGoodsList;

    @Bind(R.id.del_order)
    Button mDeletView;

    @Bind(R.id.remind_fahuo)
    Button mRemindfahuoView;

    @Bind(R.id.yituihuo)
    Button mYituihuoView;

    @Bind(R.id.bottom_layout)
    LinearLayout mBottomLayout;

    @Bind(R.id.mine_order_detailed_consignee)
    TextView mDetailedConsigneeView;

    @Bind(R.id.mine_order_detailed_phone)
    TextView mDetailedPhoneView;

    @Bind(R.id.mine_order_detailed_consignee_address)
    TextView mDetailedConsigneeAddressView;

    @Bind(R.id.mine_order_detailed_seller)
    TextView mDetailedSellerView;

    @Bind(R.id.mine_order_detailed_seller_phone)
    TextView mDetailedSellerPhoneView;

    @Bind(R.id.pay_now)
    Button mPayNowView;

    @Bind(R.id.cancel_order)
    Button mCancelOrderView;

    @Bind(R.id.confirm_receive)
    Button mConfirmReceiveView;

    @Bind(R.id.delay_receive)
    Button mDelayReceiveView;

    @Bind(R.id.mine_order_detailed_order_code)
    TextView mDetailedOrderCodeView;

    @Bind(R.id.mine_order_detailed_order_time)
    TextView mDetailedOrderTimeView;

    @Bind(R.id.mine_order_detailed_product_total_price)
    TextView mDetailedProductTotalPriceView;

    @Bind(R.id.mine_order_detailed_pay_total_price)
    TextView mDetailedPayTotalPriceView;

    @Bind(R.id.mine_order_detailed_express_company)
    TextView mDetailedExpressOrgView;

    @Bind(R.id.mine_order_express_company_tip)
    TextView mExpresscompanytipView;

    @Bind(R.id.mine_order_detailed_express_code)
    TextView mDetailedExpressCodeView;

    @Bind(R.id.mine_order_detailed_express_time)
    TextView mDetailedExpressTimeView;

    @Bind(R.id.mine_order_express_time_tip)
    TextView mExpresstimetipView;

    @Bind(R.id.mine_order_express_code_tip)
    TextView mExpresscodetipView;

    @Bind(R.id.cancel_product)
    Button mCancelProductView;

    @Bind(R.id.cancel_price)
    Button mCancelPriceView;

    @Bind(R.id.confirm_cancel_price)
    Button mConfirmCancelPriceView;

    /**
     * orderTag holds main_msg.order_tag from the last loaded model and drives the button switch in
     * setView.
     */
    private String orderTag;
    /**
     * 传递订单id
     */
    public static final String ORDER_Id = "key:order_id";
    /**
     * orderSn starts as the String extra stored under ORDER_Id, and getStringExtra gives null if
     * the caller left it out. Each successful load replaces it with main_msg.order_sn, and every
     * request on this screen sends it.
     */
    private String orderSn;//订单
    /**
     * One loading dialog, created in onCreate, is shown before each action request and dismissed
     * in both of its callbacks.
     */
    private LoadingDialog mDialog;

    private MineOrderDetailedModel mMineOrderDetailedModel;
    /**
     * The adapter is created on the first setView and kept, so later loads reuse this instance.
     */
    private MineOrderDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Binding must follow setContentView so that the required views exist.
        ButterKnife.bind(this);
        setTitle("订单详情");
        mDialog = new LoadingDialog(this);
        if (getIntent() != null) {
            orderSn = getIntent().getStringExtra(ORDER_Id);
        }
        // The request is asynchronous, so the fields stay empty until success runs. onResume sends
        // the same request once more right after this.
        loadDetailOrder();
    }

    /**
     * 根据orderId查询订单详情
     */
    private void loadDetailOrder() {
        // Sends the current user's uid with orderSn, and the reply comes back through this
        // activity's success or failure. MyApplication.getCurrentUser() must not be null here.
        GbApi.getGbApi().getOrderDetail(MyApplication.getCurrentUser().getUid(), orderSn, this);
    }

    /**
     * 赋值
     */
    private void setView() {
        // The adapter is built only once, from the first loaded model. Later calls attach the same
        // instance again.
        if (adapter == null) {
            adapter = new MineOrderDetailAdapter(this, mMineOrderDetailedModel);
        }
        // The height is set only after the adapter is attached, because the sizing reads its rows
        // through listView.getAdapter().
        mGoodsList.setAdapter(adapter);
        setListViewHeightBasedOnChildren(mGoodsList);

        // main_msg must be non-null in any status "1" reply, since every line below dereferences
        // it.
        mDetailedConsigneeView.setText(mMineOrderDetailedModel.main_msg.buyer_name);
        mDetailedPhoneView.setText(mMineOrderDetailedModel.main_msg.buyer_tel);
        mDetailedConsigneeAddressView.setText(mMineOrderDetailedModel.main_msg.buyer_address);

        mDetailedSellerView.setText(mMineOrderDetailedModel.main_msg.business_name);
        mDetailedSellerPhoneView.setText(mMineOrderDetailedModel.main_msg.business_tel);

        mOrderStatus.setText(mMineOrderDetailedModel.main_msg.order_des);
        mDetailedOrderCodeView.setText(mMineOrderDetailedModel.main_msg.order_sn);
        mDetailedOrderTimeView.setText(mMineOrderDetailedModel.main_msg.add_time);

        // Both totals show money_paid after a "￥:" prefix. String concatenation renders a null
        // value as the text null.
        mDetailedProductTotalPriceView.setText("￥:" + mMineOrderDetailedModel.main_msg.money_paid);
        mDetailedPayTotalPriceView.setText("￥:" + mMineOrderDetailedModel.main_msg.money_paid);

        // Each tip label takes its text from the reply (des_name, des_content, delivery_str)
        // rather than from resources, so a label and its value change together per order.
        mExpresscompanytipView.setText(mMineOrderDetailedModel.main_msg.des_name);
        mDetailedExpressOrgView.setText(mMineOrderDetailedModel.main_msg.shipping_name);

        mExpresscodetipView.setText(mMineOrderDetailedModel.main_msg.des_content);
        mDetailedExpressCodeView.setText(mMineOrderDetailedModel.main_msg.invoice_number);

        mExpresstimetipView.setText(mMineOrderDetailedModel.main_msg.delivery_str);
        mDetailedExpressTimeView.setText(mMineOrderDetailedModel.main_msg.delivery_time);
        // orderSn is overwritten with the server's value, and every later action request sends
        // that value.
        orderTag = mMineOrderDetailedModel.main_msg.order_tag;
        orderSn = mMineOrderDetailedModel.main_msg.order_sn;


        // A String switch throws NullPointerException if order_tag is null. Every listed tag sets
        // all eleven views explicitly, so the result does not depend on the previous load. The
        // default branch only hides mBottomLayout and leaves the buttons as they were.
        switch (orderTag) {
            // Tag 0001 shows pay now and cancel order together. Tag 0004 is the only other
            // two-button case, with cancel product and confirm receive.
            case "0001":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.VISIBLE);
                mCancelOrderView.setVisibility(View.VISIBLE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            // Tags 0002, 0005 and 0009 all produce the same state, with only the delete button
            // shown.
            case "0002":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.VISIBLE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            case "0003":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.VISIBLE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            case "0004":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.VISIBLE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.VISIBLE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            case "0005":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.VISIBLE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            // Tags 0006, 0007, 0011 and 0012 hide the whole bottom layout along with every button.
            case "0006":
                mBottomLayout.setVisibility(View.GONE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            case "0007":
                mBottomLayout.setVisibility(View.GONE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            // Tag 0008 shows only confirm_cancel_price, whose handler sends refundok without a
            // confirm dialog.
            case "0008":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.VISIBLE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            case "0009":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.VISIBLE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            case "0010":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.VISIBLE);
                break;
            case "0011":
                mBottomLayout.setVisibility(View.GONE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            case "0012":
                mBottomLayout.setVisibility(View.GONE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            // Tags 0013 and 0014 both show only cancel_price, which opens RefundUI with the refund
            // message.
            case "0013":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.VISIBLE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            case "0014":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.VISIBLE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                break;
            default:
                mBottomLayout.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void success(AbsObject<MineOrderDetailedModel> result, Response response) {
        // Any other status leaves the screen as it was, with no message. The check needs status to
        // be non-null.
        if (result.status.equals("1")) {
            mMineOrderDetailedModel = result.data;
            setView();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed load only prints to standard output and leaves the fields as they were.
        System.out.println("1");
    }

    /**
     * Fixes the list's height to the measured heights of all its rows plus the dividers between
     * them, so every row is laid out at full size. For example, three rows of 120 px with a 2 px
     * divider give 360 + 2 × 2 = 364 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter attached, the current height is kept.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        final int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // Passing null as convertView makes the adapter inflate a fresh row just for
            // measuring, and these rows are not added to the list.
            View listItem = listAdapter.getView(i, null, listView);
            // Unspecified specs let each row report its natural size rather than one bounded by the
            // parent.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there is one fewer divider than there are rows.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Setting the params back triggers a new layout with the fixed height.
        listView.setLayoutParams(params);
    }

    /**
     * Asks for confirmation first. Only the positive button sends the delay operation, and the
     * negative one just closes the dialog.
     */
    @OnClick(R.id.delay_receive)
    void delayReceiveClick(View v) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定延迟收货吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading dialog appears only after the user confirms, and both callbacks
                // dismiss it.
                mDialog.show();
                // orderOperation takes a uid, an order number, an action word and a note. The
                // seven actions on this screen are delay, refundok, cancel, del, confirm, return
                // and remind, and only refundok sends a non-empty note.
                GbApi.getGbApi().orderOperation(MyApplication.getCurrentUser().uid, orderSn, "delay", "", new Callback<Abs>() {
                    @Override
                    public void failure(RetrofitError error) {
                        // Network and conversion errors end here with a generic toast, and the
                        // screen stays open.
                        mDialog.dismiss();
                        makeToast("网络异常");
                    }

                    @Override
                    public void success(Abs abs, Response response) {
                        // On status "1" the screen finishes. Otherwise the server's msg is shown
                        // and the screen stays. Dismissing after finish() is fine because finish
                        // only schedules the activity's teardown.
                        if (abs.status.equals("1")) {
                            makeToast("申请延迟收货成功");
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    @OnClick(R.id.confirm_cancel_price)
    void confirmCancelPriceClick(View v) {
        // Unlike the other order actions, this one is sent as soon as the button is tapped.
        mDialog.show();
        GbApi.getGbApi().orderOperation(MyApplication.getCurrentUser().uid, orderSn, "refundok", "确认已收款", new Callback<Abs>() {
            @Override
            public void failure(RetrofitError error) {
                mDialog.dismiss();
                makeToast("网络异常");
            }

            @Override
            public void success(Abs abs, Response response) {
                if (abs.status.equals("1")) {
                    makeToast("操作完成");
                    finish();
                } else {
                    makeToast(abs.msg);
                }
                mDialog.dismiss();
            }
        });
    }

    @OnClick({R.id.cancel_product, R.id.cancel_price})
    void cancelProductClick(View v) {
        // One handler serves both cancel buttons, and the clicked view's id picks the message to
        // pass on: cancel_price gives 确认退款 and cancel_product gives 确认退货.
        boolean isPrice = v.getId() == R.id.cancel_price;
        String msg = isPrice ? "确认退款" : "确认退货";
        Intent it = new Intent(this,RefundUI.class);
        // The extras are keyed by the literal strings orlder_id and msg, so RefundUI must read
        // those same keys.
        it.putExtra("orlder_id",orderSn);
        it.putExtra("msg",msg);
        // This screen stays open, and when RefundUI closes, onResume reloads the details.
        startActivity(it);
    }

    /**
     * Same confirm-then-request flow as delayReceiveClick, using the cancel action and its own
     * success toast.
     */
    @OnClick(R.id.cancel_order)
    void cancelOrderClick(View v) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定撤销订单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getCurrentUser().uid, orderSn, "cancel", "", new Callback<Abs>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
                    }

                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            makeToast("撤销订单成功");
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Same confirm-then-request flow, using the del action.
     */
    @OnClick(R.id.del_order)
    void delet_order(View v) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定删除订单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getCurrentUser().uid, orderSn, "del", "", new Callback<Abs>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
                    }

                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            makeToast("删除订单成功");
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Same confirm-then-request flow, using the confirm action. Its success toast reports that the
     * trade is complete.
     */
    @OnClick(R.id.confirm_receive)
    void confirmReceiveClick(View v) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定收货吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getCurrentUser().uid, orderSn, "confirm", "", new Callback<Abs>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
                    }

                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            makeToast("确认收货成功，该笔订单交易完成。");
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Same confirm-then-request flow, using the return action. On success the screen finishes
     * without a toast.
     */
    @OnClick(R.id.yituihuo)
    void yituihuo_order(View v) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定已经退货了吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getCurrentUser().uid, orderSn, "return", "", new Callback<Abs>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
                    }

                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Same confirm-then-request flow, using remind. The title and message differ from the other
     * confirmations, but the positive button still sends the request.
     */
    @OnClick(R.id.remind_fahuo)
    void remind_fahuo(View v) {
        new AlertDialog.Builder(this).setTitle("催货").setMessage("快点发货啊！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getCurrentUser().uid, orderSn, "remind", "", new Callback<Abs>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
                    }

                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            makeToast("催货成功，静等发货");
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Starts payment without a confirm dialog. gotoPay returns a PayModel whose url and param are
     * joined and opened in WebActivity under the extras key:cntent_name and key:load_url. The
     * screen stays open, so onResume reloads the order when the user comes back.
     */
    @OnClick(R.id.pay_now)
    void payNowClick(View v) {
        mDialog.show();
        GbApi.getGbApi().gotoPay(MyApplication.getCurrentUser().uid, orderSn, new Callback<AbsObject<PayModel>>() {
            @Override
            public void success(AbsObject<PayModel> result, Response response) {
                // Any status other than "1" only dismisses the dialog, with no message.
                if (result.status.equals("1")) {
                    Intent intent = new Intent(MineOrderDetailUI.this, WebActivity.class);
                    intent.putExtra("key:cntent_name", "支付宝");
                    // No separator is inserted, so url must already end where param begins.
                    intent.putExtra("key:load_url", result.data.getUrl() + result.data.getParam());
                    startActivity(intent);
                }
                mDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                System.out.println("1");
                mDialog.dismiss();
                makeToast("网络异常");
            }
        });
    }

    /**
     * Reloads the details each time the activity returns to the foreground, including right after
     * onCreate and after RefundUI or WebActivity closes. Each successful reply runs setView again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDetailOrder();
    }
}
