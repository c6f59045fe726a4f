/*
 * Binds a list of DeskSecretsInfo posts to list rows. Each row shows the whisper text, a school
 * and college line, and comment and praise counts, all tinted by the post's text color over its
 * background. Each row also gets a praise toggle, a "more" popup offering share, remove and
 * report, and taps that open DeskViewActivity. The ids of praised posts live in the "desk_praise"
 * shared preference as one comma-delimited string. The adapter reads that string at construction
 * and in notifyDataSetChanged, and praise callbacks change the in-memory copy before writing it
 * back, so the two refresh methods differ on purpose. Remove and report callbacks take entries
 * straight out of the public listItem list.
 */
package com.lanlavel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavel.common.AppContent;
import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.core.BaseHandler;
import com.lanlavel.core.DeskHandler;
import com.lanlavel.deskmate.DeskApp;
import com.lanlavel.deskmate.DeskViewActivity;
import com.lanlavel.deskmate.R;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskSecretsInfo;
import com.lanlavel.models.ResultData;

import java.util.ArrayList;
import java.util.List;

public class SecretsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Backing list, public so callers can fill it. getCount, getItem and getView read it directly,
     * and the remove and report callbacks delete entries from it.
     */
    public ArrayList<DeskSecretsInfo> listItem = new ArrayList<DeskSecretsInfo>();
    /**
     * Used for inflation, resources and preferences. When fragment is null it is also cast to
     * Activity to start DeskViewActivity, so in that case it has to be an Activity.
     */
    Context mainContext;
    /**
     * Stays null when the one-argument constructor is used, which makes the row taps fall back to
     * the activity context.
     */
    Fragment fragment;
    DialogTools dialogTools;
    /**
     * In-memory copy of the "desk_praise" preference: ids joined by commas with a leading and a
     * trailing comma, defaulting to ",". Praising id 12 turns "," into ",12,", so membership is
     * tested by searching for ",12,".
     */
    String desk_praise;

    public SecretsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mainContext = context;
        dialogTools = new DialogTools(context);
        desk_praise = SharedPreferencesUtils.appSharedPreferences(
                context).getString("desk_praise", ",");
    }

    public SecretsAdapter(Context context, Fragment fragment) {
        mInflater = LayoutInflater.from(context);
        mainContext = context;
        this.fragment = fragment;
        dialogTools = new DialogTools(context);
        desk_praise = SharedPreferencesUtils.appSharedPreferences(
                context).getString("desk_praise", ",");
    }

    /**
     * Re-reads desk_praise from preferences before the refresh, so praise state saved outside this
     * adapter shows up in the rows.
     */
    @Override
    public void notifyDataSetChanged() {
        desk_praise = SharedPreferencesUtils.appSharedPreferences(
                mainContext).getString("desk_praise", ",");
        super.notifyDataSetChanged();
    }

    /**
     * Refreshes rows without re-reading preferences. The praise callback calls this before it
     * commits the new desk_praise, so a re-read at that moment would bring back the old string.
     */
    public void superNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return listItem.size();
    }

    @Override
    public Object getItem(int position) {

        return listItem.get(position);
    }

    @Override
    // 得到项目id
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries before an item are removed.
        return position;
    }

    /**
     * Caches the row's subviews on the view's tag so that recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        public long id;
        public TextView whisper;
        public TextView schoolName;
        public TextView collegeName;
        public TextView deskName;
        public TextView commentCount;
        public TextView pariseCount;
        public ImageView pariseBtn;
        public ImageView commentBtn;
        public ImageView moreBtn;
        public TextView split;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.deskview_item, null);
            holder.commentCount = (TextView) convertView
                    .findViewById(R.id.itemcomment);
            holder.schoolName = (TextView) convertView
                    .findViewById(R.id.itemschool);
            holder.collegeName = (TextView) convertView
                    .findViewById(R.id.itemcollege);
            holder.deskName = (TextView) convertView
                    .findViewById(R.id.itemdeskname);
            holder.pariseCount = (TextView) convertView
                    .findViewById(R.id.itemparise);
            // Set only when the view is inflated, so a recycled view keeps the position it was
            // first created for.
            holder.id = position;
            holder.whisper = (TextView) convertView
                    .findViewById(R.id.itemwhisper);
            holder.pariseBtn = (ImageView) convertView
                    .findViewById(R.id.itemparise_btn);
            holder.commentBtn = (ImageView) convertView
                    .findViewById(R.id.item_commentbtn);
            holder.split = (TextView) convertView.findViewById(R.id.itemsplit);
            holder.moreBtn = (ImageView) convertView.findViewById(R.id.itemmore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DeskSecretsInfo info = listItem.get(position);
        // When the post names a deskmate, the whisper is prefixed with that name and a full-width
        // comma.
        if (info.getDeskmateName() == null
                || info.getDeskmateName().length() == 0) {
            holder.whisper.setText(info.getWhisper());
        } else {
            holder.whisper.setText(info.getDeskmateName() + "，"
                    + info.getWhisper());
        }
        holder.schoolName.setText(info.getSchoolName());
        // Builds the college line in three cases. A college name with a college id gives the name
        // followed by the entrance value and "级" when an entrance exists. A name without an id
        // gives the name alone. No name gives only the entrance part, or nothing.
        String collString = "";
        if (MyStringUtil.isNotEmpty(info.getCollegeName())
                && info.getCollegeId() != null) {
            collString = collString + info.getCollegeName();

            if (info.getEntrance() != null) {
                collString = collString + info.getEntrance() + "级";
            }

        } else if (MyStringUtil.isNotEmpty(info.getCollegeName())
                && info.getCollegeId() == null) {

            collString = collString + info.getCollegeName();
        } else {
            if (info.getEntrance() != null) {
                collString = collString + info.getEntrance() + "级";
            }
        }
        holder.collegeName.setText(collString);

        holder.deskName.setText(info.getDeskmateName());
        holder.commentCount.setText(AppContent.numberOmit(info
                .getCommentCount()));
        holder.pariseCount.setText(AppContent.numberOmit(info.getPraiseCount()));
        String imageUrl = info.getActionBgurl();
        // The first character of textcolor is a flag and the rest is hex. For example "0333333"
        // becomes "#333333" with isDark true, while "1FFFFFF" becomes "#FFFFFF" and picks the
        // light icons. Color.parseColor throws IllegalArgumentException on a malformed value.
        String color = info.getTextcolor().substring(1);
        boolean isDark = info.getTextcolor().startsWith("0");
        int colorInt = Color.parseColor("#" + color);
        holder.whisper.setTextColor(colorInt);
        holder.schoolName.setTextColor(colorInt);
        holder.collegeName.setTextColor(colorInt);
        holder.deskName.setTextColor(colorInt);
        holder.commentCount.setTextColor(colorInt);
        holder.pariseCount.setTextColor(colorInt);
        holder.split.setTextColor(colorInt);
        if (isDark) {
            holder.commentBtn
                    .setImageResource(R.drawable.ic_comment_dark);
            holder.moreBtn
                    .setImageResource(R.drawable.ic_action_more_dark);
        } else {
            holder.commentBtn.setImageResource(R.drawable.ic_comment);
            holder.moreBtn
                    .setImageResource(R.drawable.ic_action_more);
        }
        // Final copy used as the popup anchor inside the listener.
        final ImageView moreImageView = holder.moreBtn;
        holder.moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LayoutInflater inflater = (LayoutInflater) mainContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.view_popdialog, null, false);
                ListView lv_group = (ListView) view.findViewById(R.id.poplist);
                // The menu order is fixed, so in the item listener position 0 means share, 1 means
                // remove and 2 means report.
                List<String> groups = new ArrayList<String>();
                groups.add("分享");
                groups.add("移除");
                // Report is added only when the post's creator differs from the logged-in user,
                // which is tested by subtracting the two ids.
                if (info.getCreateUid()
                        - DeskApp.getInstance().getUserInfo().getId() != 0) {
                    groups.add("举报");
                }
                GroupAdapter groupAdapter = new GroupAdapter(mainContext, groups);
                lv_group.setAdapter(groupAdapter);

                // Fixed width of 400 pixels, with the height wrapping the list.
                final PopupWindow popupWindow = new PopupWindow(view,
                        400,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View itemView,
                                            int i, long id) {
                        if (i == 2) {
                            // Six report reasons, shown in a list dialog titled "举报".
                            String[] items = {"人身攻击", "暴力色情",
                                    "谣言或虚假信息", "广告", "违反法规法律",
                                    "其他"};
                            dialogTools
                                    .alertArray(
                                            items,
                                            new AdapterView.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(
                                                        final AdapterView<?> adapter,
                                                        View itemView,
                                                        final int i,
                                                        final long id) {
                                                    dialogTools
                                                            .closeArrayDialog();
                                                    dialogTools.openDialog("",
                                                            "处理中..");
                                                    // Math.abs(i - 5) sends the reason index in reverse
                                                    // order: the first entry, at position 0, sends 5,
                                                    // and the last, "其他" at position 5, sends 0.
                                                    DeskHandler
                                                            .report(info
                                                                            .getId(),
                                                                    1, Math
                                                                            .abs(i - 5),
                                                                    new RequestCallBack<ResultData>() {

                                                                        @Override
                                                                        public void onComplete(
                                                                                HttpException error,
                                                                                String msg,
                                                                                ResponseInfo<ResultData> responseInfo) {
                                                                            dialogTools
                                                                                    .closeDialog();
                                                                            // Only state 1 counts as success. Any other state
                                                                            // shows the failure toast and leaves the list
                                                                            // unchanged.
                                                                            if (responseInfo.result.getState() != 1) {
                                                                                Toast.makeText(mainContext, "举报失败", Toast.LENGTH_SHORT).show();
                                                                                return;
                                                                            }
                                                                            Toast.makeText(
                                                                                            mainContext,
                                                                                            "举报成功",
                                                                                            Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                            // The reported item itself is removed, wherever it
                                                                            // sits when the response arrives.
                                                                            listItem.remove(info);
                                                                            superNotifyDataSetChanged();

                                                                        }
                                                                    });

                                                }

                                            }, "举报");
                        } else if (i == 1) {

                            // Removal reuses the same DeskHandler.report call, passing -1 in place
                            // of a reason value and showing no progress dialog.
                            DeskHandler
                                    .report(info.getId(), 1, -1,
                                            new RequestCallBack<ResultData>() {

                                                @Override
                                                public void onComplete(
                                                        HttpException error,
                                                        String msg,
                                                        ResponseInfo<ResultData> responseInfo) {

                                                    if (responseInfo.result.getState() != 1) {
                                                        Toast.makeText(mainContext, "移除失败", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    Toast.makeText(
                                                                    mainContext,
                                                                    "移除成功",
                                                                    Toast.LENGTH_SHORT)
                                                            .show();
                                                    // Removing by object drops the right entry even if
                                                    // earlier rows were removed while the request was in
                                                    // flight.
                                                    listItem.remove(info);
                                                    superNotifyDataSetChanged();
                                                }
                                            });
                        } else if (i == 0) {
                            // The share id is the hex form of the post id with letter
                            // substitutions applied one after another. For id 27, hex "1b" becomes
                            // "1r", and then "1" becomes "u", giving "ur". Integer.parseInt throws
                            // NumberFormatException if the id exceeds the int range.
                            String pid = Integer.toHexString(Integer
                                    .parseInt(info.getId() + ""));
                            pid = pid.toLowerCase().replace("b", "r")
                                    .replace("c", "j").replace("d", "k")
                                    .replace("0", "i").replace("1", "u");

                            // The share text picks its opening line by whether actionType is below
                            // 4, then adds the post message and the share link built from the site
                            // URL.
                            dialogTools
                                    .SharePopWindow(
                                            "分享一个超级好玩的APP:同桌的你",
                                            (info.getActionType() < 4 ? "没天理啊!\n" : "太搞笑了!\n")
                                                    + info.getMessage()
                                                    + "\n"
                                                    + BaseHandler
                                                    .getSiteUrl()
                                                    + "/share" + "/"
                                                    + pid,
                                            BaseHandler.getSiteUrl()
                                                    + "/share" + "/"
                                                    + pid);
                        }
                        // Runs after every choice, so for report the popup closes while the reason
                        // dialog is still open.
                        popupWindow.dismiss();
                    }
                });
                // PopupWindow needs a non-null background before outside touches and back presses
                // can dismiss it. The call further down replaces this drawable with the overflow
                // background.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                popupWindow
                        .setBackgroundDrawable(mainContext
                                .getResources()
                                .getDrawable(
                                        R.drawable.abs__ic_menu_moreoverflow_holo_light));
                // Drops the popup below the more button, shifted 10 pixels down.
                popupWindow.showAsDropDown(moreImageView, 0, 10);
                popupWindow.update();
                // Any touch that reaches the content view dismisses the popup. Returning false
                // leaves the event unconsumed.
                popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                        return false;
                    }
                });
            }
        });
        // When isColor is set, actionBgurl holds a hex color without its '#'. Otherwise, or when
        // it is empty, the row falls back to the deep green resource.
        if (MyStringUtil.isNotEmpty(imageUrl) && info.getIsColor()) {
            convertView.setBackgroundColor(Color
                    .parseColor("#" + imageUrl));
        } else {
            convertView.setBackgroundResource(R.color.deepgreen);
        }
        final boolean ispraise;
        // Searches with both commas so that id 2 does not match inside ",12,".
        if (this.desk_praise.indexOf("," + info.getId() + ",") > -1) {
            ispraise = true;
        } else {
            ispraise = false;
        }
        // A praised post shows the red heart whatever the text color. Otherwise the heart follows
        // the dark or light icon set.
        if (ispraise) {
            holder.pariseBtn
                    .setImageResource(R.drawable.ic_head_red);
        } else {
            if (isDark) {
                holder.pariseBtn
                        .setImageResource(R.drawable.ic_head_gray);
            } else {
                holder.pariseBtn
                        .setImageResource(R.drawable.ic_heart_white);
            }
        }
        final ImageView praiseImageView = holder.pariseBtn;

        // One listener is shared by the heart and the praise count, so tapping either toggles
        // praise.
        final View.OnClickListener pariseClickListener = new View.OnClickListener() {
            // 点赞事件
            private ImageView head_image = praiseImageView;

            @Override
            public void onClick(View v) {
                // The heart stays disabled until the server answers, which stops a second tap on
                // it or on the count from sending an opposite request while the first is in flight.
                if (!head_image.isEnabled()) {
                    return;
                }
                Animation animation = AnimationUtils.loadAnimation(
                        mainContext, R.anim.shake_x);
                head_image.startAnimation(animation);
                head_image.setEnabled(false);
                // Sends the praised state captured when the row was bound.
                DeskHandler.pariseSecret(info.getId(), ispraise,
                        new RequestCallBack<ResultData>() {

                            @Override
                            public void onComplete(HttpException error,
                                                   String msg, ResponseInfo<ResultData> responseInfo) {

                                // The server message is stored on the heart's tag so that the
                                // failure branch can toast it.
                                head_image.clearAnimation();
                                head_image.setEnabled(true);
                                head_image.setTag(responseInfo.result
                                        .getMsg());
                                if (responseInfo.result.getState() == 1) {

                                    long did = info.getId();
                                    // Re-checks membership against the current desk_praise rather
                                    // than ispraise, because the string may have changed since
                                    // this row was bound.
                                    boolean status = desk_praise
                                            .indexOf("," + did
                                                    + ",") > -1;
                                    SharedPreferences sharedPreferences = SharedPreferencesUtils
                                            .appSharedPreferences(mainContext);
                                    SharedPreferences.Editor editor = sharedPreferences
                                            .edit();
                                    if (status) {
                                        // match the whole comma-delimited id so other ids ending in it stay intact
                                        desk_praise = desk_praise
                                                .replace(
                                                        "," + did
                                                                + ",", ",");
                                        // Adjusts the local count so the row updates without
                                        // reloading the post.
                                        info.setPraiseCount(info.getPraiseCount() - 1);

                                    } else {

                                        // Appending works because the string always ends in a
                                        // comma: ",12," plus "7," gives ",12,7,".
                                        desk_praise += did + ",";

                                        info.setPraiseCount(info.getPraiseCount() + 1);
                                    }
                                    superNotifyDataSetChanged();
                                    editor.putString("desk_praise",
                                            desk_praise);
                                    // commit writes the preference synchronously, so the next
                                    // notifyDataSetChanged re-read sees the new string.
                                    editor.commit();
                                } else {
                                    Toast.makeText(mainContext,
                                            head_image.getTag()
                                                    .toString(),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
            }
        };
        holder.pariseBtn.setOnClickListener(pariseClickListener);
        holder.pariseCount.setOnClickListener(pariseClickListener);
        final View.OnClickListener itemViewListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the entry at click time by the position this row was bound to.
                DeskSecretsInfo info = listItem.get(position);
                Intent intent = new Intent(mainContext,
                        DeskViewActivity.class);
                intent.putExtra("SECRET_INFO", info);
                // Both open paths use request code 102, so the result reaches the fragment when
                // one was given and the activity otherwise.
                if (fragment == null) {
                    ((Activity) mainContext).startActivityForResult(
                            intent, 102);
                } else {
                    fragment.startActivityForResult(intent, 102);
                }

            }
        };
        holder.whisper.setOnClickListener(itemViewListener);

        final View.OnClickListener commentClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeskSecretsInfo info = listItem.get(position);
                Intent intent = new Intent(mainContext,
                        DeskViewActivity.class);
                // Same launch as a whisper tap, plus the sendComment flag for the detail screen.
                intent.putExtra("sendComment", true);
                intent.putExtra("SECRET_INFO", info);
                if (fragment == null) {
                    ((Activity) mainContext).startActivityForResult(
                            intent, 102);
                } else {
                    fragment.startActivityForResult(intent, 102);
                }

            }
        };
        // The comment icon and the comment count both open the detail screen in comment mode.
        holder.commentBtn.setOnClickListener(commentClickListener);
        holder.commentCount.setOnClickListener(commentClickListener);
        return convertView;
    }
}
