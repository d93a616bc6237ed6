/*
 * Renders FAQ entries: the title, and the content with its web links turned into CustomUrlSpan by
 * its own copy of interceptHyperLink, which uses the context stored here.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.lorlevo.app.bean.FAQInfo;
import com.lorlevo.app.util.CustomUrlSpan;
import com.thevoicelover2.app.R;

import java.util.List;

public class FAQ_Adapter extends CommonAdapter<FAQInfo> {
    /**
     * Overwritten on every convert, so it only points at the most recently bound row's view.
     */
    TextView tv_content;

    Context context;
    public FAQ_Adapter(Context context, List<FAQInfo> list) {
        super(context, R.layout.adapter_faq, list);
        this.context=context;
    }

    @Override
    public void convert(ViewHolder holder, FAQInfo faqInfo, int position) {
        tv_content =  (TextView)holder.getView(R.id.tv_content);
        // The text must be set before interceptHyperLink, because that method reads whatever text
        // the view holds now.
        tv_content.setText( faqInfo.getContent());
        interceptHyperLink(tv_content );
        holder.setText(R.id.tv_title, faqInfo.getTitle());
    }
    public void interceptHyperLink(TextView tv){
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        if(text instanceof Spannable){
            int end = text.length();
            Spannable sp = (Spannable)tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if(urls.length==0){
                return;
            }
            SpannableStringBuilder style=new SpannableStringBuilder(text);
            for(URLSpan urlspan:urls){
                String url = urlspan.getURL();
                if(url.indexOf("http://")==0 || url.indexOf("https://")==0||url.indexOf("www")==0){
                    System.out.println("aaaaaaaaaaa");
                    CustomUrlSpan myURLSpan2 = new CustomUrlSpan(context, url);
                    style.removeSpan(urlspan);
                    style.setSpan(myURLSpan2,sp.getSpanStart(urlspan),sp.getSpanEnd(urlspan),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            tv.setText(style);
        }
    }
}
