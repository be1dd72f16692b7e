/*
 * Feeds a list view with meeting rows, turning each MeetingCenterModel into a recycled row that
 * shows start time, title, invite code, member count, a creator tag and a day header.
 * notifyDataSetChanged first rebuilds mTimpList, one entry per row, so getView can show a day
 * header only on the first row of each day. The tag string given at construction picks how the
 * join button is styled and which message code a cancel tap sends to the owner's Handler. Taps
 * open the contact editor, the detail screen or the conference itself. A page counter is kept for
 * the caller's paged loading.
 */
package com.lordeno.eshore.goldeyes.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.MainActivity;
import com.lordeno.eshore.goldeyes.activity.ContactEditNewTreeActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.MeetingDetailActivity;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.util.BaseSharedPreferences;
import com.lordeno.eshore.goldeyes.util.StartToMeeting;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class MeetingCenterAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Backing rows, held by reference and not copied by the constructor or setmyTimesList, so
     * changes the caller makes to this list show after the next notifyDataSetChanged; must not be
     * null when getCount runs.
     */
    private List<MeetingCenterModel> list;
    /**
     * Compared with "current" and "after" in getView; "current" makes cancel taps send 1010, and
     * any other value sends 1011.
     */
    private String tag;
    /**
     * Refetched on every getView call; the add-contact listener reads the user id from it at tap
     * time, not at bind time.
     */
    private BaseSharedPreferences preference;
    /**
     * Receives the cancel messages; what 1010 and 1011 do is up to the handler's owner.
     */
    private Handler handler;
    /**
     * Page counter for paged loading, starting at 1; only the page methods below read or change
     * it.
     */
    private int page = 1;
    
    public MeetingCenterAdapter(Context context, List<MeetingCenterModel> list, String tag, Handler handler)
    {
        this.context = context;
        this.list = list;
        this.tag = tag;
        this.handler = handler;
    }
    
    @Override
    public int getCount()
    {
        return list.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return position;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Child views are inflated and looked up only for a fresh row; a recycled row reuses the
        // holder stored in its tag, so each view state set below must be set again on every call
        // or it keeps the previous row's value.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_goldeyes_meeting_list_item, null);
            holder.viewLayout = (RelativeLayout)convertView.findViewById(R.id.activity_goldeyes_meeting_item_layout);
            holder.dateLayout =
                (RelativeLayout)convertView.findViewById(R.id.activity_goldeyes_meeting_item_date_layout);
            holder.timeTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_item_time_tv);
            holder.titleTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_item_title_tv);
            holder.meetingIdTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_item_id_tv);
            holder.dateTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_item_date_tv);
            holder.memberTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_item_member_tv);
            holder.joinBtn = (Button)convertView.findViewById(R.id.activity_goldeyes_meeting_item_join_btn);
            holder.addOntherContact = (Button)convertView.findViewById(R.id.add_onther_contact);
            holder.tagTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_item_tag_tv);
            holder.tagImag = (ImageView)convertView.findViewById(R.id.activity_goldeyes_meeting_item_tag_imag);
            holder.cancelBtn = (ImageButton)convertView.findViewById(R.id.activity_goldeyes_meeting_item_cancel_btn);
            holder.cancelLayout =
                (LinearLayout)convertView.findViewById(R.id.activity_goldeyes_meeting_item_cancel_layout);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        final MeetingCenterModel model = list.get(position);
        // Stored in the field because the add-contact listener below reads it when tapped.
        preference = BaseSharedPreferences.getInstance(context);
        String userAccountId = preference.getUserId();
        // fromType "0" marks a meeting made on the phone: the host sees the create tag, the cancel
        // button and the first add-contact background, while any other user gets the joined tag,
        // no cancel button and the second background.
        if (model.fromType.equals("0"))
        {
            holder.tagTv.setText("我在手机端创建的");
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.tagTv.setTextColor(context.getResources().getColor(R.color.gold_tv));
            holder.tagImag.setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_meeting_item_create_imag));
            holder.addOntherContact.setBackgroundResource(R.drawable.activity_goldeyes_meeting_item_join_btn);
            // 非会议主持人
            if (!model.hostId.equals(userAccountId))
            {
                holder.tagTv.setText("我参与的");
                holder.tagTv.setTextColor(context.getResources().getColor(R.color.tv_set));
                holder.tagImag.setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_meeting_item_join_imag));
                holder.cancelBtn.setVisibility(View.GONE);
                holder.addOntherContact.setBackgroundResource(R.drawable.activity_goldeyes_meeting_item_join_btn_02);
            }
        }
        else if (model.fromType.equals("1"))
        {
            holder.tagTv.setText("我在电脑端创建的");
            holder.cancelBtn.setVisibility(View.GONE);
            holder.tagTv.setTextColor(context.getResources().getColor(R.color.gold_tv));
            holder.tagImag
                .setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_meeting_item_create_imag));
            holder.addOntherContact.setBackgroundResource(R.drawable.activity_goldeyes_meeting_item_join_btn_02);
        }
        else if (model.fromType.equals("2"))
        {
            holder.tagTv.setText("系统创建的");
            holder.cancelBtn.setVisibility(View.GONE);
            holder.tagTv.setTextColor(context.getResources().getColor(R.color.gold_tv));
            holder.tagImag
                .setBackground(context.getResources().getDrawable(R.drawable.activity_goldeyes_meeting_item_create_imag));
            holder.addOntherContact.setBackgroundResource(R.drawable.activity_goldeyes_meeting_item_join_btn_02);
        }
        
        holder.addOntherContact.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Only the host of a phone-made meeting can add members; for anyone else the tap
                // does nothing although the button is shown. conferenceType is turned into a
                // string before it goes into the intent.
                if (model.fromType.equals("0") && model.hostId.equals(preference.getUserId()))
                {
                    Intent intent = new Intent(context, ContactEditNewTreeActivity.class);
                    intent.putExtra("isFromMemberList", true);
                    intent.putExtra("conferenceId", model.conferenceId);
                    intent.putExtra("tokenId", BaseSharedPreferences.getInstance(context).getTokenId());
                    intent.putExtra("conferenceType", model.conferenceType + "");
                    intent.putExtra("meetingTitle", model.title);
                    intent.putExtra("startTime", model.startTime);
                    context.startActivity(intent);
                }
            }
        });
        
        // The cancel area and the cancel button send the same message: the row's model as obj,
        // with what 1010 when tag is "current" and 1011 otherwise.
        holder.cancelLayout.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Message msg = new Message();
                msg.obj = model;
                if (tag.equals("current"))
                {
                    msg.what = 1010;
                }
                else
                {
                    msg.what = 1011;
                }
                handler.sendMessage(msg);
            }
        });
        holder.cancelBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Message msg = new Message();
                msg.obj = model;
                if (tag.equals("current"))
                {
                    msg.what = 1010;
                }
                else
                {
                    msg.what = 1011;
                }
                handler.sendMessage(msg);
            }
        });
        
        // After notifyDataSetChanged, mTimpList runs parallel to list: a non-null entry marks the
        // first row of a new day and shows the header, and null hides it. getMonth is zero-based,
        // so month index 2 shows as 3月.
        if (mTimpList.size() > 0)
        {
            if (mTimpList.get(position) != null)
            {
                holder.dateTv.setText(String.valueOf((mTimpList.get(position).getMonth() + 1)) + "月"
                    + String.valueOf(mTimpList.get(position).getDate() + "日"));
                holder.dateLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.dateLayout.setVisibility(View.GONE);
            }
        }
        
        // Timestamp.valueOf needs startTime in yyyy-[m]m-[d]d hh:mm:ss form and throws
        // IllegalArgumentException otherwise.
        Timestamp time = Timestamp.valueOf(model.startTime);
        if (time != null)
        {
            int minutes = time.getMinutes();
            int hours = time.getHours();
            // Pads hours and minutes to two digits, so 9:05 shows as 09:05 and 14:30 stays 14:30.
            if (hours < 10)
            {
                if (minutes < 10)
                {
                    holder.timeTv.setText("0" + String.valueOf(hours) + ":0" + String.valueOf(minutes));
                }
                else
                {
                    holder.timeTv.setText("0" + String.valueOf(time.getHours()) + ":" + String.valueOf(minutes));
                }
            }
            else
            {
                if (minutes < 10)
                {
                    holder.timeTv.setText(String.valueOf(hours) + ":" + "0" + String.valueOf(minutes));
                }
                else
                {
                    holder.timeTv.setText(String.valueOf(time.getHours()) + ":" + String.valueOf(minutes));
                }
            }
        }
        String tempString = model.title;
        // Titles longer than 9 characters are cut to their first 9 plus "...": a 12-character
        // title shows 9 characters and the ellipsis, while a 9-character one shows whole.
        if (tempString.length() > 9)
        {
            tempString = tempString.substring(0, 9) + "...";
        }
        holder.titleTv.setText(tempString);
        // A missing invite code shows the bare label, and a missing member count shows 0.
        if (model.inviteCode != null)
        {
            holder.meetingIdTv.setText("邀请码:" + model.inviteCode);
        }
        else
        {
            holder.meetingIdTv.setText("邀请码:");
        }
        if (model.memberCount != null)
        {
            holder.memberTv.setText("参会人数：" + model.memberCount + "名");
        }
        else
        {
            holder.memberTv.setText("参会人数：" + "0" + "名");
        }
        
        // Tapping the row body opens the detail screen with the whole model as an extra, so the
        // model must be Serializable or Parcelable.
        holder.viewLayout.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(context, MeetingDetailActivity.class);
                intent.putExtra("model", model);
                Log.i("center", "maxSpeed:" + model.maxSpeed + ",hostId:" + model.hostId);
                context.startActivity(intent);
            }
        });
        
        // When tag is "current", the join button offers to join once memberCount is above 0 and
        // otherwise shows as waiting. memberCount is null-checked first because comparing it
        // unboxes it.
        if (tag.equals("current"))
        {
            if (model.memberCount != null && model.memberCount > 0)
            {
                holder.joinBtn.setText("加入会议");
                holder.joinBtn.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.activity_goldeyes_login_forget_code_btn));
            }
            else
            {
                holder.joinBtn.setText("等待入会");
                holder.joinBtn.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.activity_goldeyes_meeting_item_join_btn));
            }
        }
        else if (tag.equals("after"))
        {
            try
            {
                Date date = simple.parse(model.startTime);
                Date curDate = new Date(System.currentTimeMillis());
                if (curDate.before(date))
                {
                    holder.joinBtn.setBackgroundColor(Color.GRAY);
                }
                else
                {
                    holder.joinBtn.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.activity_goldeyes_meeting_item_join_btn));
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        
        // The start-time test runs again at tap time, so a meeting that has started since the row
        // was drawn can be joined. context must be a MainActivity here, since it is cast to one
        // for StartConference.
        holder.joinBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                try
                {
                    Date date = simple.parse(model.startTime);
                    Date curDate = new Date(System.currentTimeMillis());
                    if (curDate.before(date))
                    {
                        Toast.makeText(context, "会议时间尚未开始，请稍候...", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(context, "加入会议...", Toast.LENGTH_SHORT).show();
                        StartToMeeting.StartConference(context, list.get(position), (MainActivity)context);
                    }
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }
    
    class ViewHolder
    {
        RelativeLayout viewLayout;
        RelativeLayout dateLayout;
        TextView timeTv;
        TextView titleTv;
        TextView meetingIdTv;
        TextView dateTv;
        TextView memberTv;
        Button joinBtn;
        Button addOntherContact;
        TextView tagTv;
        ImageView tagImag;
        ImageButton cancelBtn;
        LinearLayout cancelLayout;
    }
    
    private void flag_bg(Set<Integer> conferenceIdS_current, View convertView, int position)
    {
        if (conferenceIdS_current.contains(Integer.parseInt(list.get(position).conferenceId)))
        {
            convertView.findViewById(R.id.imageView1)
                .setBackgroundResource(R.drawable.jst_meeting_center_bg_pre);
        }
        else
        {
            convertView.findViewById(R.id.imageView1)
                .setBackgroundResource(R.drawable.activity_goldeyes_meeting_item_bg);
        }
    }
    
    /**
     * Parses startTime for the after-tab styling and the join tap; it uses the device's default
     * time zone and is shared by all rows.
     */
    SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Rebuilds the day markers before the list view redraws. The first row always gets its
     * timestamp, and each later row gets its own only when its day differs from the last row that
     * got one; otherwise it gets null. For three meetings where the first two share a day,
     * mTimpList becomes [t0, null, t2]. An empty or null list leaves the old markers as they were.
     */
    @Override
    public void notifyDataSetChanged()
    {
        if (list != null && list.size() > 0)
        {
            mTimpList.clear();
            Timestamp mTempCompare = getTimeStamp(list.get(0));
            mTimpList.add(mTempCompare);
            
            for (int i = 1; i < list.size(); i++)
            {
                Timestamp tempTime = getTimeStamp(list.get(i));
                // A null model gets a null marker and does not move the comparison day.
                if (tempTime != null)
                {
                    if (compareTimestamp(mTempCompare, tempTime))
                    {
                        mTimpList.add(null);
                    }
                    else
                    {
                        mTimpList.add(tempTime);
                        mTempCompare = tempTime;
                    }
                }
                else
                {
                    mTimpList.add(null);
                }
                
            }
        }
        super.notifyDataSetChanged();
    }
    
    /**
     * A null model gives null; otherwise startTime is parsed, with the same format rule as in
     * getView.
     */
    Timestamp getTimeStamp(MeetingCenterModel model)
    {
        return model != null ? Timestamp.valueOf(model.startTime) : null;
    }
    
    /**
     * True when both fall on the same calendar day in the local time zone; time of day is ignored,
     * so 08:00 and 23:59 on one day compare equal.
     */
    public boolean compareTimestamp(Timestamp compareOne, Timestamp compareTwo)
    {
        return compareOne.getDate() == compareTwo.getDate() && compareOne.getMonth() == compareTwo.getMonth()
            && compareOne.getYear() == compareTwo.getYear();
    }
    
    private Timestamp mCompareTime =
        Timestamp.valueOf(Tools.formatDateCurrentTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
    
    /**
     * Swaps in a new backing list by reference and rebuilds the day markers at once.
     */
    public void setmyTimesList(List<MeetingCenterModel> myTimesList)
    {
        this.list = myTimesList;
        notifyDataSetChanged();
    }
    
    /**
     * Day markers, one per row of list, filled only by notifyDataSetChanged.
     */
    List<Timestamp> mTimpList = new ArrayList<Timestamp>();
    
    public int getPage()
    {
        return page;
    }
    
    public void setPage(int page)
    {
        this.page = page;
    }
    
    /**
     * Empties the list in place, which also empties the caller's list object, and tells the list
     * view at once, so it never draws rows that are gone.
     */
    public void clean()
    {
        if (list != null)
        {
            list.clear();
        }
        notifyDataSetChanged();
    }
    
    /**
     * Increments before returning, so from page 1 this returns 2 and the next call returns 3.
     */
    public int nextPage()
    {
        return ++page;
    }
    
    /**
     * Returns the counter to 1, its starting value.
     */
    public void resetPage()
    {
        this.page = 1;
    }
    
}
