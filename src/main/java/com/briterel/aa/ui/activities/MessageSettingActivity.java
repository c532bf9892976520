/*
 * Edits do-not-disturb settings with six toggle views, where a selected toggle means that notice
 * category is closed, sent and received as 1. onCreate wires the toggles, then loadConfig fetches
 * the current settings, applies them and stores configId and mechanUserId. A tap flips its toggle
 * at once, then saveConfig sends all six states plus both ids. On success the server's values are
 * reapplied and a toast states the new mode. On failure the tapped toggle is flipped back.
 * saveConfig needs the ids from a successful load; before that they are sent as null.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.briterel.aa.entry.NotifyConfig;
import com.briterel.aa.http.RequestCallback2;
import com.briterel.aa.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.StringIds;
import unnamed.ViewIds;

public class MessageSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parent for the loading dialog in loadConfig, so its loading and error states show inside
     * this layout.
     */
    public ViewGroup container;
    public View orderNoticeView;
    public View workOrderNoticeView;
    public View subscribeNoticeView;
    public View goodsNoticeView;
    public View systemNoticeView;
    public View receiptRevisitView;
    /**
     * Set only by a successful loadConfig and sent back unchanged with every save.
     */
    public String configId;
    public String mechanUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.message_setting_activity);
        initViews();
        loadConfig();
    }

    public final void initViews() {
        initSimpleHeader("勿扰模式");
        container = (ViewGroup) findViewById(ViewIds.ll_root);
        orderNoticeView = findViewById(ViewIds.toggle_order);
        workOrderNoticeView = findViewById(ViewIds.toggle_work_order);
        subscribeNoticeView = findViewById(ViewIds.toggle_subscribe);
        goodsNoticeView = findViewById(ViewIds.toggle_goods);
        systemNoticeView = findViewById(ViewIds.toggle_system);
        receiptRevisitView = findViewById(ViewIds.toggle_receipt_revisit);
        orderNoticeView.setOnClickListener(this);
        workOrderNoticeView.setOnClickListener(this);
        subscribeNoticeView.setOnClickListener(this);
        goodsNoticeView.setOnClickListener(this);
        systemNoticeView.setOnClickListener(this);
        receiptRevisitView.setOnClickListener(this);
    }

    public final void loadConfig() {
        // On failure this dialog is not dismissed but switched to showError, so the error message
        // stays on screen.
        LoadingDialog dialog = new LoadingDialog(this, container, this);
        dialog.show(getString(StringIds.loading));
        HttpRequester.getInstance().get(ApiConfig.a + "/app/mechan/msgNoticeConfig", null, new RequestCallback2<NotifyConfig>(this) {
            @Override
            public void onFailure(int errorType, int apiCode, String apiMsg, String rawMsg) {
                super.onFailure(errorType, apiCode, apiMsg, rawMsg);
                dialog.showError(apiMsg);
            }

            @Override
            public void onSuccess(NotifyConfig entry) {
                super.onSuccess(entry);
                dialog.dismiss();
                // Each toggle is selected only for exactly 1; any other value leaves it
                // unselected. receiptRevisitNotice follows the same mapping despite lacking the
                // "close" prefix.
                orderNoticeView.setSelected(entry.closeOrderNotice == 1);
                subscribeNoticeView.setSelected(entry.closeSubscribeNotice == 1);
                workOrderNoticeView.setSelected(entry.closeWorkOrderNotice == 1);
                goodsNoticeView.setSelected(entry.closeGoodsNotice == 1);
                systemNoticeView.setSelected(entry.closeSystemNotice == 1);
                receiptRevisitView.setSelected(entry.receiptRevisitNotice == 1);
                configId = entry.id;
                mechanUserId = entry.mechanUserId;
            }
        });
    }

    /**
     * Each show*ModeToast helper follows the same pattern. True means the save succeeded, so the
     * toast reads the server-confirmed state. False undoes the tap: a toggle that was off, tapped
     * on, then failed is set back to off.
     */
    private void showOrderModeToast(boolean result) {
        if (result) {
            if (orderNoticeView.isSelected()) {
                showToast("订单提醒勿扰模式已开启");
            } else {
                showToast("订单提醒勿扰模式已关闭");
            }
        } else {
            orderNoticeView.setSelected(!orderNoticeView.isSelected());
        }
    }

    private void showWorkOrderModeToast(boolean result) {
        if (result) {
            if (workOrderNoticeView.isSelected()) {
                showToast("工单提醒勿扰模式已开启");
            } else {
                showToast("工单提醒勿扰模式已关闭");
            }
        } else {
            workOrderNoticeView.setSelected(!workOrderNoticeView.isSelected());
        }
    }

    private void showSubscribeModeToast(boolean result) {
        if (result) {
            if (subscribeNoticeView.isSelected()) {
                showToast("预约提醒勿扰模式已开启");
            } else {
                showToast("预约提醒勿扰模式已关闭");
            }
        } else {
            subscribeNoticeView.setSelected(!subscribeNoticeView.isSelected());
        }
    }

    private void showGoodsModeToast(boolean result) {
        if (result) {
            if (goodsNoticeView.isSelected()) {
                showToast("商品公告勿扰模式已开启");
            } else {
                showToast("商品公告勿扰模式已关闭");
            }
        } else {
            goodsNoticeView.setSelected(!goodsNoticeView.isSelected());
        }
    }

    private void showSystemModeToast(boolean result) {
        if (result) {
            if (systemNoticeView.isSelected()) {
                showToast("系统通知勿扰模式已开启");
            } else {
                showToast("系统通知勿扰模式已关闭");
            }
        } else {
            systemNoticeView.setSelected(!systemNoticeView.isSelected());
        }
    }

    private void showReceiptModeToast(boolean result) {
        if (result) {
            if (receiptRevisitView.isSelected()) {
                showToast("回执回访勿扰模式已开启");
            } else {
                showToast("回执回访勿扰模式已关闭");
            }
        } else {
            receiptRevisitView.setSelected(!receiptRevisitView.isSelected());
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference. The toggle is flipped before saveConfig because
        // saveConfig reads every isSelected() to build its request.
        if (v == orderNoticeView) {
            orderNoticeView.setSelected(!orderNoticeView.isSelected());
            saveConfig(this::showOrderModeToast);
        } else if (v == subscribeNoticeView) {
            subscribeNoticeView.setSelected(!subscribeNoticeView.isSelected());
            saveConfig(this::showSubscribeModeToast);
        } else if (v == workOrderNoticeView) {
            workOrderNoticeView.setSelected(!workOrderNoticeView.isSelected());
            saveConfig(this::showWorkOrderModeToast);
        } else if (v == goodsNoticeView) {
            goodsNoticeView.setSelected(!goodsNoticeView.isSelected());
            saveConfig(this::showGoodsModeToast);
        } else if (v == systemNoticeView) {
            systemNoticeView.setSelected(!systemNoticeView.isSelected());
            saveConfig(this::showSystemModeToast);
        } else if (v == receiptRevisitView) {
            receiptRevisitView.setSelected(!receiptRevisitView.isSelected());
            saveConfig(this::showReceiptModeToast);
        }
    }

    /**
     * Sends the full state of all six toggles, not just the one that changed. The callback may be
     * null, in which case no toast or revert happens.
     */
    public final void saveConfig(ToggleCallback callback) {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show("修改中...");
        Map<String, Object> params = new HashMap<>();
        params.put("mechanUserId", mechanUserId);
        params.put("id", configId);
        // Example: a selected order toggle sends closeOrderNotice = 1, an unselected one sends 0.
        params.put("closeOrderNotice", orderNoticeView.isSelected() ? 1 : 0);
        params.put("closeSubscribeNotice", subscribeNoticeView.isSelected() ? 1 : 0);
        params.put("closeWorkOrderNotice", workOrderNoticeView.isSelected() ? 1 : 0);
        params.put("closeGoodsNotice", goodsNoticeView.isSelected() ? 1 : 0);
        params.put("closeSystemNotice", systemNoticeView.isSelected() ? 1 : 0);
        params.put("receiptRevisitNotice", receiptRevisitView.isSelected() ? 1 : 0);
        HttpRequester.getInstance().put(ApiConfig.a + "/app/mechan/msgNoticeConfig", params, new RequestCallback2<NotifyConfig>(this) {
            @Override
            public void onSuccess(NotifyConfig entry) {
                super.onSuccess(entry);
                dialog.dismiss();
                // Server values overwrite the local state before the callback runs, so if the
                // server stores something other than what was sent, the toast reports the server's
                // value.
                orderNoticeView.setSelected(entry.closeOrderNotice == 1);
                subscribeNoticeView.setSelected(entry.closeSubscribeNotice == 1);
                workOrderNoticeView.setSelected(entry.closeWorkOrderNotice == 1);
                goodsNoticeView.setSelected(entry.closeGoodsNotice == 1);
                systemNoticeView.setSelected(entry.closeSystemNotice == 1);
                receiptRevisitView.setSelected(entry.receiptRevisitNotice == 1);
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            // The callback receives false, so the tapped toggle is flipped back and no mode toast
            // is shown.
            @Override
            public void onFailure(int errorType, int apiCode, String apiMsg, String rawMsg) {
                super.onFailure(errorType, apiCode, apiMsg, rawMsg);
                dialog.dismiss();
                MessageSettingActivity.this.showToast(apiMsg);
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Receives true after a successful save and false after a failed one.
     */
    public interface ToggleCallback {
        void onResult(boolean result);
    }
}
