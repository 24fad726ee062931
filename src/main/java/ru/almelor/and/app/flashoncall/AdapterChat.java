/*
 * Renders chat messages as list rows. getView inflates the row layout given at construction once
 * per recycled view, caches the row's three child views in a ViewHolder kept as the view's tag,
 * then fills in the text and picks the avatar and bubble from the message's sender code. The
 * adapter reads from the same list it was handed, so callers add messages to that list and then
 * call notifyDataSetChanged.
 */
package ru.almelor.and.app.flashoncall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterChat extends ArrayAdapter<MessageApp> {

	private ArrayList<MessageApp> mMessageApps = new ArrayList<MessageApp>();
    private Context mContext;
    private int _resLayout;

    public AdapterChat(Context context, ArrayList<MessageApp> messageApp, int resLayout) {
        super(context, resLayout, messageApp);
        this.mContext = context;
        this.mMessageApps = messageApp;
        this._resLayout = resLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
        
        // A null convertView means there is no recycled row yet, so the layout lookups run only
        // then; reused rows get their holder back from the tag.
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(_resLayout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTextMessage = (TextView) convertView.findViewById(R.id.tvTextMessage);
            viewHolder.ivAvatarHelper = (ImageView) convertView.findViewById(R.id.ivAvatarHelper);
            viewHolder.ivAvatarUser = (ImageView) convertView.findViewById(R.id.ivAvatarUser);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        MessageApp nowMessage = mMessageApps.get(position);
                
        viewHolder.tvTextMessage.setText(nowMessage.getText());     
        // Each branch sets both avatars and the background, because a recycled row may still show
        // the other sender's look; any other sender code leaves the row as it was last drawn.
        switch (nowMessage.getFrom()) {
		case 1002: // сообщение помощника
			viewHolder.ivAvatarHelper.setVisibility(View.VISIBLE);
			viewHolder.ivAvatarUser.setVisibility(View.GONE);
			viewHolder.tvTextMessage.setBackgroundResource(R.drawable.bubble_inc_msg);
			break;
		case 1001: // сообщение пользователя
			viewHolder.ivAvatarHelper.setVisibility(View.GONE);
			viewHolder.ivAvatarUser.setVisibility(View.VISIBLE);
			viewHolder.tvTextMessage.setBackgroundResource(R.drawable.bubble_out_msg);
		default:
			break;
		}
        
        return convertView;
    }

    private static class ViewHolder {
		public TextView tvTextMessage;
		public ImageView ivAvatarHelper;
		public ImageView ivAvatarUser;
    }
}
