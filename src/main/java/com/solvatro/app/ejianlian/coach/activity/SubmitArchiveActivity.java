/*
 * Shows a grid of seven assessment items, each built from the same index in three parallel arrays.
 * Tapping an item opens EditArchiveActivity, and the comment and score it returns are stored on
 * that ArchiveBean, which is then marked created. The submit button becomes active only once every
 * bean is created. Submitting asks for confirmation, posts all created items with the order and
 * user ids, and on success sends a local "update_order" broadcast. hasChanges tracks edits not yet
 * sent, so both the toolbar back and the back key ask before finishing.
 */
package com.solvatro.app.ejianlian.coach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.adapter.ArchiveSubmitAdapter;
import com.solvatro.app.ejianlian.coach.bean.ArchiveBean;
import com.solvatro.app.ejianlian.coach.bean.StatusBean;
import com.solvatro.app.ejianlian.coach.util.GsonRequest;
import com.solvatro.app.ejianlian.coach.util.ErrorHandler;
import com.solvatro.app.ejianlian.coach.util.ToastUtils;
import com.solvatro.app.ejianlian.coach.view.SubmitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 提交档案
 */
@ContentView(R.layout.activity_submit_archive)
public class SubmitArchiveActivity extends BaseActivity implements AdapterView.OnItemClickListener, SubmitDialog.OnConfirmListener {

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.gv_create_archive)
    private GridView gvCreateArchive;
    @ViewInject(R.id.btn_submit_archive)
    private Button btnSubmitArchive;
    @ViewInject(R.id.iv_right_indic)
    private ImageView ivRightIndic;

    /**
     * Both are read from the launching Intent, default to 0 when the extra is absent, and are sent
     * as oid and uid.
     */
    private long orderId;
    private long userId;
    private ArchiveSubmitAdapter archiveAdapter;
    private List<ArchiveBean> beans;
    /**
     * The three arrays are matched by index. initArchiveList loops over imageResArrayNormal's
     * length, so imageResArraySelect and titles need at least that many entries. Each index plus
     * one becomes the item id in buildParams.
     */
    private int[] imageResArrayNormal = {R.drawable.ic_archive_deep_squat_normal,
            R.drawable.ic_archive_stride_normal, R.drawable.ic_archive_bow_arrow_step_normal,
            R.drawable.ic_archive_shoulder_normal, R.drawable.ic_archive_leg_lifts_normal,
            R.drawable.ic_archive_push_ups_normal, R.drawable.ic_archive_stable_rotation_normal};
    private int[] imageResArraySelect = {R.drawable.ic_archive_deep_squat_sel,
            R.drawable.ic_archive_stride_sel, R.drawable.ic_archive_bow_arrow_step_sel,
            R.drawable.ic_archive_shoulder_sel, R.drawable.ic_archive_leg_lifts_sel,
            R.drawable.ic_archive_push_ups_sel, R.drawable.ic_archive_stable_rotation_sel};
    private String[] titles = {"深蹲", "跨步栏架", "直线弓箭步", "肩部灵活性", "主动直膝抬腿", "躯干稳定俯卧撑", "躯干旋转稳定"};

    // 是否有改变， 如果有改变按退出键时，弹出dialog提示
    private boolean hasChanges;
    // 标记当前点中的item
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        ivRightIndic.setVisibility(View.GONE);
        orderId = getIntent().getLongExtra("orderId", 0);
        userId = getIntent().getLongExtra("userId", 0);
        tvTitle.setText(getResources().getString(R.string.create_archive));
        // No bean is created at start, so submit begins disabled and gray; onActivityResult
        // enables it later.
        btnSubmitArchive.setClickable(false);
        btnSubmitArchive.setBackgroundColor(getResources().getColor(R.color.submit_archive_gray));
        initArchiveList();
        // The adapter is given the same beans list, so changing a bean and calling
        // notifyDataSetChanged is enough to redraw the grid.
        archiveAdapter = new ArchiveSubmitAdapter(this, beans);
        gvCreateArchive.setAdapter(archiveAdapter);
        gvCreateArchive.setOnItemClickListener(this);
    }

    private void initArchiveList() {
        beans = new ArrayList<>();
        for (int i = 0; i < imageResArrayNormal.length; i++) {
            ArchiveBean bean = new ArchiveBean();
            bean.setNormalDrawable(imageResArrayNormal[i]);
            bean.setSelectDrawable(imageResArraySelect[i]);
            bean.setTitle(titles[i]);
            beans.add(bean);
        }
    }

    /**
     * 返回
     */
    @Event(R.id.rl_back)
    private void backClick(View view) {
        // Same decision as the back key in onKeyDown: finish at once when nothing is unsent,
        // otherwise confirm first.
        if (!hasChanges) {
            finish();
        } else {
            SubmitDialog dialog = new SubmitDialog();
            Bundle bundle = new Bundle();
            bundle.putString("title", "退出后创建的档案将丢失，确定退出？");
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), null);
            // The activity itself is the listener, so confirming calls onConfirm below and
            // finishes without sending.
            dialog.setOnConfirmListener(this);
        }
    }

    /**
     * 创建新档案
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        Intent intent = new Intent(this, EditArchiveActivity.class);
        Bundle bundle = new Bundle();
        // The bean goes out as a Parcelable, but results come back only through the result extras
        // read in onActivityResult.
        bundle.putParcelable("archiveBean", beans.get(position));
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 获取新创建的档案内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request 0 updates a bean; any other result leaves it as it was.
        // Missing extras fall back to an empty comment and score 0.
        if (requestCode == 0 && resultCode == 1) {
            if (position != -1) {
                String comment = data.getExtras().getString("archive_comment", "");
                int score = data.getExtras().getInt("archive_score", 0);
                ArchiveBean bean = beans.get(position);
                bean.setCommentContent(comment);
                bean.setScore(score);
                // Editing an already-created item again just overwrites its comment and score.
                bean.setCreated(true);
                archiveAdapter.notifyDataSetChanged();
                hasChanges = true;
                // 所有item都已经创建好了，允许点击提交档案按钮
                boolean allChanged = true;
                // Stops at the first bean not yet created, disables the button and turns it gray.
                // For example, with six of seven created, allChanged ends false. With all seven
                // created the loop changes nothing, and the block below enables the button in the
                // selected color.
                for (ArchiveBean item : beans) {
                    if (!item.isCreated()) {
                        allChanged = false;
                        btnSubmitArchive.setClickable(allChanged);
                        btnSubmitArchive.setBackgroundColor(getResources().getColor(R.color.submit_archive_gray));
                        break;
                    }
                }
                if (allChanged) {
                    btnSubmitArchive.setClickable(true);
                    btnSubmitArchive.setBackgroundColor(getResources().getColor(R.color.tab_text_select));
                }
            }
        }
    }

    /**
     * 提交档案
     */
    @Event(R.id.btn_submit_archive)
    private void submitArchiveClick(View v) {
        SubmitDialog dialog = new SubmitDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", "确认提交？");
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), null);
        // An anonymous listener is used here, so confirming this dialog uploads the items rather
        // than calling the activity's onConfirm, which would finish.
        dialog.setOnConfirmListener(new SubmitDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                uploadArchive();
            }
        });
    }

    /**
     * 上传创建的新档案
     */
    private void uploadArchive() {
        // When checkNetwork returns false, no request is made and nothing else happens here.
        if (checkNetwork()) {
            GsonRequest<StatusBean> request = new GsonRequest<StatusBean>(Request.Method.POST,
                    "http://coach-api.example/interface/coach/healthSave", StatusBean.class, new Response.Listener<StatusBean>() {
                @Override
                public void onResponse(StatusBean response) {
                    handleStatus(response);
                }

                public void handleStatus(StatusBean response) {
                    // Only status "success" resets state. Any other status leaves hasChanges true
                    // and the button active, so the user can retry.
                    if (response != null && response.getStatus().equals("success")) {
                        // Clearing hasChanges lets back finish without a prompt. The beans keep
                        // their created flags, so a later edit re-enables submit through
                        // onActivityResult.
                        hasChanges = false;
                        ToastUtils.showToast(SubmitArchiveActivity.this, "提交成功");
                        btnSubmitArchive.setClickable(false);
                        btnSubmitArchive.setBackgroundColor(getResources().getColor(R.color.submit_archive_gray));
                        archiveAdapter.notifyDataSetChanged();
                        // 提交成功，通知订单界面更新
                        Intent intent = new Intent("update_order");
                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // app for action "update_order" get it.
                        LocalBroadcastManager.getInstance(SubmitArchiveActivity.this).sendBroadcast(intent);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorHandler.handleError(SubmitArchiveActivity.this, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls getParams when it builds the body, so the parameters reflect
                    // the beans as they are at send time.
                    return buildParams();
                }
            };
            requestQueue.add(request);
        }
    }

    /**
     * 设置创建好档案的请求参数
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("oid", String.valueOf(orderId));
        params.put("uid", String.valueOf(userId));
        String ids = "";
        String stars = "";
        String texts = "";
        // Only created beans are sent. Example: created items at positions 0 and 2 with scores 3
        // and 2 and comments "a" and "b" give ids "1,3,", stars "3,2,", and texts "a||b||". The
        // trims below turn these into "1,3", "3,2", and "a||b".
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).isCreated()) {
                ids += (i + 1) + ",";
                stars += beans.get(i).getScore() + ",";
                texts += beans.get(i).getCommentContent() + "||";
            }
        }
        // 去掉末尾的分隔符
        ids = ids.substring(0, ids.length() - 1);
        stars = stars.substring(0, stars.length() - 1);
        // Two characters are cut because the text separator is "||". All three trims expect at
        // least one created bean; submit is only made clickable once every bean is created.
        texts = texts.substring(0, texts.length() - 2);
        params.put("ids", ids);
        params.put("stars", stars);
        params.put("texts", texts);
        return params;
    }

    /**
     * dialog点击退出
     */
    @Override
    public void onConfirm() {
        // Reached only from the exit prompt; items not yet sent are dropped.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, and the dialog path keeps the activity open; every
        // other key goes to the default handling.
        boolean consume = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!hasChanges) {
                    finish();
                } else {
                    SubmitDialog dialog = new SubmitDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "退出后创建的档案将丢失，确定退出？");
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), null);
                    dialog.setOnConfirmListener(this);
                }
                break;
            default:
                consume = super.onKeyDown(keyCode, event);
                break;
        }
        return consume;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
        // space hides the keyboard.
        hideKeyboard();
        return super.onTouchEvent(event);
    }
}
