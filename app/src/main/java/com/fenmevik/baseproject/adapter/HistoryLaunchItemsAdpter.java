/*
 * Shows the user's submitted reports as rows with a status icon and a title cut to a configured
 * length, and in delete mode adds a delete button to each row. A delete click opens a confirmation
 * dialog. Confirming starts a background thread that calls the delete URL with the item id and the
 * stored uid, parses the JSON reply and posts a message to a main-looper Handler. That handler
 * removes the item from the shared list and refreshes the view, or shows a failure toast, and it
 * calls the registered callback when the list becomes empty. setMode toggles delete mode and
 * redraws.
 */
package com.fenmevik.baseproject.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.BaoLiao;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.datamodel.BaoLiaoItem;
import com.fenmevik.utils.ConfigUtils;
import com.fenmevik.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryLaunchItemsAdpter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    /**
     * Holder of the row being bound; reassigned on each getView call.
     */
    private ViewHolder mHolder;

    /**
     * 存放数据的二级列表
     */
    private ArrayList<BaoLiaoItem> mData;

    /**
     * Optional; notified through onNoData when a successful delete empties the list.
     */
    private BaoLiao.dataChangCallback mCallback = null;
    /**
     * Delete mode flag set by setMode; when true each row shows its delete button.
     */
    private boolean mFlag = false;
    private String path = "http://upload.example/index.php?pid=10&controller=m&action=baoliaodelete&id=%s&uid=%s";
    /**
     * Title length cap in characters, read from a resource in the constructor.
     */
    private int mTitleMaxLength = 0;

    /**
     * 上下文
     */
    private Context mContext;

    ArrayList<String> mGroups = null;
    int groupId;

    int childId;

    /**
     * May be left unset; the handler checks for null before calling back.
     */
    public void setDataCallback( BaoLiao.dataChangCallback dataCallback ){
        //回调函数
        this.mCallback = dataCallback;
    }

    /**
     * 构造函数，初始化
     *
     * @param context 上下文
     * @param data 当前数据
     */
    public HistoryLaunchItemsAdpter(Context context, ArrayList<BaoLiaoItem> data) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = data;

        // Read once here; getView truncates every title to this many characters.
        mTitleMaxLength = mContext.getResources().getInteger(R.integer.video_item_title_lenght);

        // Bound to the main looper so list changes, notifyDataSetChanged and toasts run on the UI
        // thread even though the delete request runs on a worker thread.
        mEventHandler = new Handler(mContext.getMainLooper()) {

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // msg.obj is typed Object, so this calls remove(Object): the first element
                        // equal to the item is removed, and nothing changes if it is no longer
                        // present.
                        mData.remove(msg.obj);
                        // The empty check runs after the removal, so deleting the last item
                        // triggers onNoData before the redraw.
                        if (mData.size() == 0 && mCallback != null) {
                            mCallback.onNoData();
                        }
                        notifyDataSetChanged();
                        break;
                    case 1:
                        // Reached for a false success flag, an unparseable reply and an empty
                        // response alike.
                        Toast.makeText(mContext, R.string.del_collect_fail, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }


            }
        };
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BaoLiaoItem getItem(int position) {
        return mData.get(position);
    }

    /**
     * 设置编辑状态
     *
     * @param setting 是否处于删除模式
     */
    public void setMode(boolean setting) {
        // Redraws at once so every visible row shows or hides its delete button.
        mFlag = setting;

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Assigned in the constructor; a message with what 0 removes msg.obj, and one with what 1
     * shows a toast.
     */
    private Handler mEventHandler;

    /**
     * Reads uid from the private "user" preferences on each call and returns "0" when none is
     * stored.
     */
    public String getUid() {
        // 读取用户信息
        SharedPreferences member = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        // 取出存储的值
        String uid = member.getString("uid", "0");
        return uid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list view supplies one.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.history_lauch_item,
                    null);
        }
        // Recycled rows carry their holder on the tag set at the end of this method.
        mHolder = (ViewHolder) convertView.getTag();
        if (mHolder == null) {
            mHolder = new ViewHolder(convertView);
        }
        if (convertView != null) {
            // Cleared first because a recycled row would otherwise keep the previous item's icon
            // when this status is none of "1", "2" or "3".
            mHolder.icon.setImageDrawable(null);
            StringBuilder title = new StringBuilder(ConfigUtils.stringFilter(mData.get(position).getTitle()));
            int len = title.length();
            // With a cap of 20 and a 25-character title, delete(20, 25) keeps the first 20
            // characters; shorter titles are shown whole.
            if (len > mTitleMaxLength) {
                title.delete(mTitleMaxLength, len).append("");
            }
            mHolder.title.setText(title);

            //1 是审核通过，2 是待审核，3 未通过
            if (mData.get(position).getStatus().equals("1")) {
                mHolder.icon.setImageResource(R.drawable.icon_pass);
            } else if (mData.get(position).getStatus().equals("2")) {
                mHolder.icon.setImageResource(R.drawable.icon_wait);
            } else if (mData.get(position).getStatus().equals("3")) {
                mHolder.icon.setImageResource(R.drawable.icon_unpass);
            }

            if (mFlag) {
                mHolder.del.setVisibility(View.VISIBLE);
                // Captured when the row is bound, so the request and the removal use this item
                // even if the row is later recycled for another position.
                final BaoLiaoItem item = getItem(position);
                // Set again on every bind, replacing the listener of a recycled row.
                mHolder.del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        alertDialogBuilder.setTitle(R.string.confirm_delete);
                        // A null listener just dismisses the dialog.
                        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.confirm_delete_cancel), null);
                        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.confirm_delete_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs the request off the main thread; the outcome returns only
                                // through mEventHandler.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Built from the item's id and the uid stored in
                                        // preferences at the moment of confirming.
                                        String path = String.format("http://upload.example/index.php?pid=10&controller=m&action=baoliaodelete&id=%s&uid=%s", item.getId(), getUid());
                                        String data = HttpUtils.getRequest(mContext, path, false);
                                        if (!TextUtils.isEmpty(data)) {
                                            Message msg = Message.obtain();
                                            try {
                                                JSONObject jsonObject = new JSONObject(data);
                                                // getBoolean throws JSONException when success is
                                                // missing or not a boolean, and the catch below
                                                // reports that as a failure.
                                                if (jsonObject.getBoolean("success")) {
                                                    msg.what = 0;
                                                } else {
                                                    msg.what = 1;
                                                }
                                                // Set before sending so the handler knows which item
                                                // to remove.
                                                msg.obj = item;
                                                mEventHandler.sendMessage(msg);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                msg.what = 1;
                                                mEventHandler.sendMessage(msg);
                                            }
                                            msg.obj = item;
                                        } else {
                                            // A null or empty reply is reported as a failure with
                                            // no item attached.
                                            Message msg = Message.obtain();
                                            msg.what = 1;
                                            mEventHandler.sendMessage(msg);
                                        }
                                    }
                                }).start();
                            }
                        });
                        alertDialogBuilder.show();
                    }

                });
            } else {
                // Outside delete mode the button is GONE and takes no space.
                mHolder.del.setVisibility(View.GONE);
            }
        }

        convertView.setTag(mHolder);
        return convertView;
    }

    /**
     * 更新适配器原始数据
     *
     * @param data，数据源
     */
    public void setUpdateData(ArrayList<BaoLiaoItem> data) {
        // Only swaps the reference; call notifyDataSetChanged afterwards to redraw, and later
        // deletions remove from this new list.
        mData = data;
    }

    /**
     * Holds the status icon, title and delete button of one row, found once per inflated view.
     */
    private static class ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView  del   = null;
        ImageView icon;
        TextView  title;

        ViewHolder(View baseView) {
            icon = (ImageView) baseView.findViewById(R.id.launch_state);
            title = (TextView) baseView.findViewById(R.id.launch_content);
            del = (TextView) baseView.findViewById(R.id.del_content);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
        }
    }
}
