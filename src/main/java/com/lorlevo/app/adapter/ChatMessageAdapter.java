/*
 * Renders one chat with a single remote party as a list of rows, choosing among ten row types by
 * message content and direction: voice, authorization notice, gift notice, image and text, each
 * received or sent. getItemViewType classifies a message, and getView inflates the matching layout
 * only when no recycled view is passed, then fills the fields that content needs. Every row with a
 * head view shows the remote party's avatar, and tapping it opens that party's profile through
 * onClick. A timestamp is shown only where a message is not close in time to the one before it.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.ShowBigImage;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.thevoicelover2.app.R;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

/**
 * Acts as its own click listener so the avatar in every row shares one handler.
 */
public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * context inflates layouts, resolves gift drawables and starts activities; resources supplies
     * the authorization notice strings.
     */
    private Context context;
    private List<Message> data;
    private Resources resources;

    //语音
    private final static int MESSAGE_TYPE_RECV_VOICE = 0;
    private final static int MESSAGE_TYPE_SENT_VOICE = 1;

    //授权
    private final static int MESSAGE_TYPE_RECV_AUTHORIZATION = 2;
    private final static int MESSAGE_TYPE_SENT_AUTHORIZATION = 3;

    //礼物
    private final static int MESSAGE_TYPE_RECV_GIFT = 4;
    private final static int MESSAGE_TYPE_SENT_GIFT = 5;

    //图片
    private final static int MESSAGE_TYPE_RECV_IMAGE = 6;
    private final static int MESSAGE_TYPE_SENT_IMAGE = 7;

    //文本
    private final static int MESSAGE_TYPE_RECV_TEXT = 8;
    private final static int MESSAGE_TYPE_SENT_TEXT = 9;
    /**
     * Marker strings carried in InformationNotificationMessage text: authorization needs an exact
     * match, while a gift message only has to begin with the gift marker because further
     * underscore-separated fields follow it.
     */
    public static final String MSG_TYPE_AUTHORIZATION = "msg_type_authorization";
    public static final String MSG_TYPE_GIFT = "msg_type_gift";


    /**
     * The other party of the conversation, shared by all rows for the avatar, the names in
     * authorization notices and the profile opened by onClick; authorization rows need it
     * non-null, while the avatar code checks it.
     */
    private RadioAnnouncerInfo radioAnnouncerInfo;

    public ChatMessageAdapter(Context context, List<Message> data, RadioAnnouncerInfo radioAnnouncerInfo) {
        this.context = context;
        this.data = data;
        this.radioAnnouncerInfo = radioAnnouncerInfo;
        resources = context.getResources();

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (data != null)
            return data.size();
        else
            return 0;
    }

    @Override
    public Message getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of MESSAGE_TYPE constants (0 to 9), since ListView
        // requires every value from getItemViewType to be below this count.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {

        // Order matters: the exact authorization match is tested before the gift prefix, and
        // content matching no branch, including a notification with neither marker, falls through
        // to the received voice type.
        MessageContent msgContent = data.get(position).getContent();

        if (msgContent instanceof InformationNotificationMessage && ((InformationNotificationMessage) msgContent).getMessage().equals(MSG_TYPE_AUTHORIZATION)) {

            if (data.get(position).getMessageDirection() == Message.MessageDirection.RECEIVE) {
                return MESSAGE_TYPE_RECV_AUTHORIZATION;
            } else {
                return MESSAGE_TYPE_SENT_AUTHORIZATION;
            }
        } else if (msgContent instanceof InformationNotificationMessage && ((InformationNotificationMessage) msgContent).getMessage().startsWith(MSG_TYPE_GIFT)) {

            if (data.get(position).getMessageDirection() == Message.MessageDirection.RECEIVE) {
                return MESSAGE_TYPE_RECV_GIFT;
            } else {
                return MESSAGE_TYPE_SENT_GIFT;
            }
        } else if (msgContent instanceof ImageMessage) {

            if (data.get(position).getMessageDirection() == Message.MessageDirection.RECEIVE) {
                return MESSAGE_TYPE_RECV_IMAGE;
            } else {
                return MESSAGE_TYPE_SENT_IMAGE;
            }
        } else if (msgContent instanceof VoiceMessage) {

            if (data.get(position).getMessageDirection() == Message.MessageDirection.RECEIVE) {
                return MESSAGE_TYPE_RECV_VOICE;
            } else {
                return MESSAGE_TYPE_SENT_VOICE;
            }
        } else if (msgContent instanceof TextMessage) {

            if (data.get(position).getMessageDirection() == Message.MessageDirection.RECEIVE) {
                return MESSAGE_TYPE_RECV_TEXT;
            } else {
                return MESSAGE_TYPE_SENT_TEXT;
            }
        } else {

            // Fallback for unhandled content; getView then renders it in the received voice
            // layout.
            return MESSAGE_TYPE_RECV_VOICE;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each case inflates its layout only when convertView is null and otherwise reuses it,
        // relying on ListView to pass back only a view of the same type.
        final int viewType = getItemViewType(position);
        View view = null;
        switch (viewType) {

            case MESSAGE_TYPE_RECV_VOICE:
                if (convertView == null) {
                    view = View.inflate(context, R.layout.row_received_voice, null);
                } else
                    view = convertView;
                break;

            case MESSAGE_TYPE_SENT_VOICE:
                if (convertView == null) {
                    view = View.inflate(context, R.layout.row_sent_voice, null);
                } else
                    view = convertView;
                break;


            case MESSAGE_TYPE_RECV_AUTHORIZATION:
            case MESSAGE_TYPE_SENT_AUTHORIZATION:

                if (convertView == null) {
                    view = View.inflate(context, R.layout.row_information_notification_message, null);
                } else
                    view = convertView;

                // One layout serves both authorization directions; only the sentence differs.
                TextView tv_infomation = (TextView) ViewHolder.get(view, R.id.tv_infomation);
                // Received: nickname followed by the text_recv_auth string; sent: nickname
                // inserted into the text_send_auth format.
                if (viewType == MESSAGE_TYPE_RECV_AUTHORIZATION)
                    tv_infomation.setText(radioAnnouncerInfo.getNickname() + resources.getString(R.string.text_recv_auth));
                else
                    tv_infomation.setText(String.format(resources.getString(R.string.text_send_auth), radioAnnouncerInfo.getNickname()));

                break;
            case MESSAGE_TYPE_RECV_GIFT:
                if (convertView == null) {
                    view = View.inflate(context, R.layout.row_received_gift, null);
                } else
                    view = convertView;
                break;

            case MESSAGE_TYPE_SENT_GIFT:
                if (convertView == null) {
                    view = View.inflate(context, R.layout.row_sent_gift, null);
                } else
                    view = convertView;
                break;

            case MESSAGE_TYPE_RECV_IMAGE:
                if (convertView == null) {
                    view = View.inflate(context, R.layout.row_received_image, null);
                } else
                    view = convertView;
                break;
            case MESSAGE_TYPE_SENT_IMAGE:
                if (convertView == null) {
                    view = View.inflate(context, R.layout.row_sent_image, null);
                } else
                    view = convertView;
                break;

            case MESSAGE_TYPE_RECV_TEXT:
                if (convertView == null) {
                    view = View.inflate(context, R.layout.row_received_text, null);
                } else
                    view = convertView;

                break;

            case MESSAGE_TYPE_SENT_TEXT:
                if (convertView == null) {
                    view = View.inflate(context, R.layout.row_sent_text, null);
                } else
                    view = convertView;
                break;

            default:
                // getItemViewType returns only the ten constants above, so every call lands in one
                // of the named cases.
                view = convertView;
                break;
        }

        //head
        ImageView image = (ImageView) ViewHolder.get(view, R.id.img_head);
        // Uses radioAnnouncerInfo's picture, File first then File2, for every layout that has
        // img_head, and routes the avatar click to this adapter's onClick.
        if (null != image && null != radioAnnouncerInfo) {
            image.setOnClickListener(this);
            String url = null;
            if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile())) {
                url = radioAnnouncerInfo.getFile();
            } else if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile2())) {
                url = radioAnnouncerInfo.getFile2();
            }
            GlideUtil.load_c(context, url, image);
        }


        // Each layout holds only some of these ids; the branches below use just the views of their
        // own layout, with tv_timestamp and layout_voice checked for null where they are used.
        TextView tv_time = (TextView) ViewHolder.get(view,R.id.tv_timestamp);
        View layout_voice = ViewHolder.get(view,R.id.layout_voice);
        TextView tv_voiceDuration = (TextView) ViewHolder.get(view,R.id.tv_voiceDuration);
        final ImageView img_voicePlaying = (ImageView) ViewHolder.get(view,R.id.img_voicePlaying);
        final ImageView imageView = (ImageView) ViewHolder.get(view, R.id.imageView);
        TextView tv_giftPrompt = (TextView) ViewHolder.get(view,R.id.tv_giftPrompt);

        final Message msg = data.get(position);
        MessageContent msgContent = msg.getContent();


        // Gift content is tested by the same prefix rule as getItemViewType, so this branch runs
        // exactly for the two gift row types.
        if (msgContent instanceof InformationNotificationMessage && ((InformationNotificationMessage) msgContent).getMessage().startsWith(MSG_TYPE_GIFT)) {

            final InformationNotificationMessage msg_gift = (InformationNotificationMessage) msgContent;

            ApplicationInfo appInfo = context.getApplicationInfo();
            // The extra names a drawable by its resource name, resolved at run time against the
            // app's own package.
            int resID = context.getResources().getIdentifier(msg_gift.getExtra(), "drawable", appInfo.packageName);
            imageView.setImageResource(resID);

            if (viewType == MESSAGE_TYPE_RECV_GIFT) {

                // Received gifts hide the image when the extra contains "v2" or ".png" and show it
                // otherwise.
                if (msg_gift.getExtra().contains("v2") || msg_gift.getExtra().contains(".png"))
                    imageView.setVisibility(View.GONE);
                else
                    imageView.setVisibility(View.VISIBLE);

                // Worked example: the message "msg_type_gift_10" splits into msg, type, gift, 10,
                // so index 3 is 10 and text_rece_gift10 is shown; counts other than 3, 5, 10, 20
                // and 50 leave the prompt text as it was, and a missing or non-numeric segment is
                // caught and only printed.
                try {

                    //消息格式中第4段为礼物数量
                    switch (Integer.parseInt(msg_gift.getMessage().split("_")[3])) {
                        case 3:
                            tv_giftPrompt.setText(R.string.text_rece_gift3);
                            break;
                        case 5:
                            tv_giftPrompt.setText(R.string.text_rece_gift5);
                            break;
                        case 10:
                            tv_giftPrompt.setText(R.string.text_rece_gift10);
                            break;
                        case 20:
                            tv_giftPrompt.setText(R.string.text_rece_gift20);
                            break;
                        case 50:
                            tv_giftPrompt.setText(R.string.text_rece_gift50);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Sent gifts never show the image view, even though its resource was set above.
                imageView.setVisibility(View.GONE);
            }

        } else if (msgContent instanceof VoiceMessage) {
            // Voice rows show the duration via StringUtils.postionToTime, and a tap on the bubble
            // hands the message URI and the playing indicator to the PlayUtil singleton.
            final VoiceMessage voiceMessage = (VoiceMessage) msgContent;
            tv_voiceDuration.setText(StringUtils.postionToTime(voiceMessage.getDuration()));
            layout_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //播放音频

                    PlayUtil.getInstence().startPlayVoice(voiceMessage.getUri().toString(), img_voicePlaying);

                }
            });

        } else if (msgContent instanceof ImageMessage) {

            final ImageMessage imageMessage = (ImageMessage) msgContent;

            // The thumbnail sets the view size: once loaded, the view gets the bitmap's width and
            // height, plus a 5 dp left margin on received rows or a 15 dp right margin on sent
            // ones, converted by TDevice.dpToPixel.
            GlideUtil.loadWithCallback(context, imageMessage.getThumUri().toString(), imageView, new GlideUtil.ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(loadedImage.getWidth(), loadedImage.getHeight());

                    if(viewType==MESSAGE_TYPE_RECV_IMAGE)
                        param.leftMargin = TDevice.dpToPixel(5);
                    else
                        param.rightMargin = TDevice.dpToPixel(15);

                    view.setLayoutParams(param);
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //优先使用本地路径，否则使用远程地址
                    Intent intent = new Intent(context, ShowBigImage.class);
                    // A tap opens ShowBigImage with the local URI when present, else the remote
                    // URI; with neither, nothing is started.
                    if (imageMessage.getLocalUri() != null) {
                        intent.putExtra("IMAGE", imageMessage.getLocalUri().toString());
                        context.startActivity(intent);
                    } else {
                        if (imageMessage.getRemoteUri() != null) {
                            intent.putExtra("IMAGE", imageMessage.getRemoteUri().toString());
                            context.startActivity(intent);
                        }
                    }
                }
            });

        } else if(msgContent instanceof TextMessage){

            final TextMessage textMessage = (TextMessage) msgContent;
            TextView tv_text = (TextView) ViewHolder.get(view, R.id.tv_text);
            tv_text.setText(textMessage.getContent());

        } else if (layout_voice != null) {
            // For content none of the branches above handle, such as authorization notices, a
            // layout that has layout_voice gets its duration and tap action cleared so a recycled
            // row keeps neither.
            tv_voiceDuration.setText("");
            layout_voice.setOnClickListener(null);
        }
        Message previousMessage = null;
        // Position 0 has no predecessor, so the first row always shows its time.
        if (position > 0) {
            previousMessage = data.get(position - 1);
        }

        long s = msg.getSentTime();

        if (tv_time != null) {
            // A row's time is hidden when StringUtils.isCloseEnough judges its sent time close to
            // the previous message's; otherwise the relative time is shown.
            if (previousMessage != null && StringUtils.isCloseEnough(s, previousMessage.getSentTime())) {
                tv_time.setVisibility(View.GONE);
            } else {
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(StringUtils.friendly_time2(s));

            }
        }

        switch (msg.getSentStatus()) {
            case SENT:
                break;
            case SENDING:
                break;
            case FAILED:
                break;
            case RECEIVED:
                break;
            case READ:
                break;
        }

        return view;
    }


    @Override
    public void onClick(View view) {

        // Opens the remote party's profile with its userid under the "userId" extra; registered
        // only on avatar views, so the clicked view is not inspected.
        Intent intent = new Intent(context, OtherCentreActivity.class);
        intent.putExtra("userId", radioAnnouncerInfo.getUserid());
        context.startActivity(intent);
    }
}
