/*
 * Feeds a list view with past meetings, binding each MeetingCenterModel to a recycled row that
 * shows start time, full title, invite code, member count and a day header. notifyDataSetChanged
 * builds mTimpList, one marker per row, and getView shows a header only where the marker is
 * non-null; the constructor runs it once so the first list gets markers too. Tapping a row opens
 * its member list, and the call button opens the planning screen filled with the meeting's title
 * and attendee ids. A page counter is kept for the caller's paged loading.
 */
package com.lordeno.eshore.goldeyes.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerex.jst.R;
import com.lordeno.eshore.goldeyes.activity.MeetingPlanActivity;
import com.lordeno.eshore.goldeyes.activity.meeting.MemberListActivity;
import com.lordeno.eshore.goldeyes.model.ContactModel;
import com.lordeno.eshore.goldeyes.model.MeetingCenterModel;
import com.lordeno.eshore.goldeyes.util.Tools;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MeetingHistoryAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Held by reference from the constructor or setmyTimesList; must not be null when getCount
     * runs.
     */
    private List<MeetingCenterModel> list;
    /**
     * Paging counter starting at 1, changed only by the page methods.
     */
    private int page = 1;
    
    public MeetingHistoryAdapter(Context context, List<MeetingCenterModel> list)
    {
        this.context = context;
        this.list = list;
        // Day markers for rows the list already holds.
        notifyDataSetChanged();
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
        // Child views are looked up once per inflated row and kept in its tag; recycled rows reuse
        // them, so every field is set again below.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_goldeyes_meeting_history_list_item, null);
            holder.dateLayout = (RelativeLayout)convertView.findViewById(R.id.activity_goldeyes_meeting_history_item_date_layout);
            holder.titleTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_history_item_title_tv);
            holder.timeTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_history_item_time_tv);
            holder.meetingIdTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_history_item_id_tv);
            holder.dateTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_history_item_date_tv);
            holder.memberTv = (TextView)convertView.findViewById(R.id.activity_goldeyes_meeting_history_item_member_tv);
            holder.joinBtn = (Button)convertView.findViewById(R.id.activity_goldeyes_meeting_history_item_call_btn);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        final MeetingCenterModel model = list.get(position);
        // The listener is replaced on each bind, so a recycled row opens the member list of the
        // model it now shows.
        convertView.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                Intent memberIntent = new Intent(context, MemberListActivity.class);
                memberIntent.putExtra("model", model);
                context.startActivity(memberIntent);
            }
        });
        // Builds a ContactModel whose contactChoose holds one ContactModel per entry of
        // userAccountIds, each with only userAccountId set, and sends it with the title and the
        // is_history_go_to flag to the planning screen. The row is read from list by position at
        // tap time, and its userAccountIds must not be null.
        holder.joinBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(context, MeetingPlanActivity.class);
                ContactModel model = new ContactModel();
                String[] urerString = list.get(position).userAccountIds;
                List<ContactModel> contactChoose = new ArrayList<ContactModel>();
                for (int i = 0; i < urerString.length; i++)
                {
                    ContactModel ml = new ContactModel();
                    ml.userAccountId = urerString[i];
                    contactChoose.add(ml);
                }
                model.contactChoose = contactChoose;
                intent.putExtra("is_history_go_to", true);
                intent.putExtra("meeting_title", list.get(position).title);
                intent.putExtra("contact_model", model);
                context.startActivity(intent);
            }
        });
        
        // A non-null marker means the first row of its day and is shown as month index plus 1 and
        // day, so month index 0 and day 7 show 1月7日; null hides the header.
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
        // startTime must be in yyyy-[m]m-[d]d hh:mm:ss form or valueOf throws. Hours and minutes
        // are zero-padded, so 7:03 shows as 07:03.
        Timestamp time = Timestamp.valueOf(model.startTime);
        if (time != null)
        {
            int minutes = time.getMinutes();
            int hours = time.getHours();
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
        if (model.inviteCode != null)
        {
            holder.meetingIdTv.setText("邀请码:" + model.inviteCode);
        }
        else
        {
            holder.meetingIdTv.setText("邀请码:");
        }
        // A null member count shows 0.
        if (model.memberCount != null)
        {
            holder.memberTv.setText("参会人数：" + model.memberCount + "名");
        }
        else
        {
            holder.memberTv.setText("参会人数：" + "0" + "名");
        }
        holder.titleTv.setText(model.title);
        return convertView;
    }
    
    public void setmyTimesList(List<MeetingCenterModel> myTimesList)
    {
        this.list = myTimesList;
        notifyDataSetChanged();
    }
    
    class ViewHolder
    {
        RelativeLayout dateLayout;
        TextView timeTv;
        TextView titleTv;
        TextView meetingIdTv;
        TextView dateTv;
        TextView memberTv;
        Button joinBtn;
    }
    
    SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * The first row always keeps its timestamp, and each later row keeps its own only when its day
     * differs from the last kept one. Same-day rows that sit together therefore share one header:
     * [t0, null, t2] when the first two share a day. An empty or null list keeps the old markers.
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
    
    private Timestamp mCompareTime =
        Timestamp.valueOf(Tools.formatDateCurrentTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
    
    /**
     * A null model gives null; otherwise startTime is parsed with the format rule used in getView.
     */
    Timestamp getTimeStamp(MeetingCenterModel model)
    {
        return model != null ? Timestamp.valueOf(model.startTime) : null;
    }
    
    /**
     * Same day, month and year in the local time zone; time of day is ignored.
     */
    public boolean compareTimestamp(Timestamp compareOne, Timestamp compareTwo)
    {
        return compareOne.getDate() == compareTwo.getDate() && compareOne.getMonth() == compareTwo.getMonth()
            && compareOne.getYear() == compareTwo.getYear();
    }
    
    /**
     * Markers parallel to list, rebuilt only in notifyDataSetChanged.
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
     * Empties the backing list in place, so the caller's list object is emptied too. No notify
     * call is made here, so the view updates on the next notifyDataSetChanged or setmyTimesList.
     */
    public void clean()
    {
        if (list != null)
        {
            list.clear();
        }
    }
    
    /**
     * Increments before returning, so from 1 it returns 2.
     */
    public int nextPage()
    {
        return ++page;
    }
    
    public void resetPage()
    {
        this.page = 1;
    }
    
}
