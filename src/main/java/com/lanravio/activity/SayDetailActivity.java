/*
 * Shows one post, fetched by its tid, with its author header, up to three thumbnail pictures and
 * its comments, all inside a pull-to-refresh list. onCreate finds the views, reads the intent
 * extras and attaches listeners; reading the extras starts the detail fetch when tid is non-empty.
 * The detail task hands its result to refreshView, which fills the header and passes the comment
 * list to the adapter. Pulling the list fetches more comments from an offset equal to the
 * adapter's count and appends them, while the refresh button reloads the whole detail. A separate
 * task toggles the favorite state kept in isFav.
 */
package com.lanravio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.R;
import com.lanravio.business.SayBarLogic;
import com.lanravio.models.Comment;
import com.lanravio.models.SayDetail;
import com.lanravio.net.HttpResult;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.SmileyParser;
import com.lanravio.utils.StringUtils;
import com.lanravio.utils.ToastUtil;
import com.lanravio.utils.XLog;
import com.lanravio.view.pulltorefresh.PullToRefreshBase;
import com.lanravio.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SayDetailActivity extends BaseActivity {
    /**
     * Prefix for the log line that refreshView writes with the loaded comments.
     */
    private static String TAG = "SayDetailActivity.class";
    /**
     * The activity itself, used as the context by listeners, tasks and the adapter, where a bare
     * this would be the inner object.
     */
    private Context mContext = this;
    /**
     * Starts as an empty object rather than null, so the comment and profile buttons read its
     * getters even before the first load finishes.
     */
    private SayDetail sayDetail = new SayDetail();
    private ImageView btnRefresh; // 刷新
    private Button back, btnFav, btnComment;
    private PullToRefreshListView mPullToRefreshListView;
    private CommentListAdapter mAdapter;
    private AsyncImageLoader mAsyncImageLoader;

    private RelativeLayout userProfileLayout;
    private TextView tvTopTitle,tvNickname,tvTime,tvMood,tvContent,tvCommentCount,tvShareCount,tvNullComment,tvCategory;
    private LinearLayout picLayout,orderbyLayout,llCategory;
    private ImageView ivPic1,ivPic2,ivPic3,ivAvatar;
    private View headView;
    private LayoutInflater layoutInflater;

    /**
     * Filled from the intent extras; starid and uid are later replaced by the values in the loaded
     * detail.
     */
    private String category = "",categoryStr = "",content = "",starid = "",starname = "",tid = "",uid = "";
    /**
     * Code of the screen that opened this one: 117 shows the star title and enables the category
     * link, 105 and 106 pick other titles, and 105 also decides the result sent on back.
     */
    private int source = 0;
    /**
     * isFav mirrors the label on btnFav; isFavOrUnFav becomes true once the user taps that button
     * and stays true for the rest of this screen's life.
     */
    boolean isFav = false,isFavOrUnFav = false;

    ProgressDialog mProgressDialog;

    private List<Comment> comments = new ArrayList<Comment>();
    /**
     * Forwarded to the comment editor as the original post's picture extras.
     */
    private String picFilename = "",picUrl = "";
    private SmileyParser parser;
    private boolean isDisplayCategory = false;

    /**
     * Set when the comment editor reports success, so that the next refreshView scrolls to the
     * comments.
     */
    private boolean isGoToMyComment = false;

    /**
     * Comment paging offset: 0 means the fetched page replaces the list, and any other value means
     * it is appended.
     */
    private int nextStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setView must run before getIntentData, which writes tvTopTitle and llCategory, and
        // before setListener. The parser is created after the detail task starts, which still
        // works because onPostExecute runs on the main thread only after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.say_detail);
        setView();
        getIntentData();
        setListener();

        // 表情转换器
        SmileyParser.init(this.mContext);
        this.parser = SmileyParser.getInstance();
        this.mAsyncImageLoader = new AsyncImageLoader();
    }

    /**
     * @Title: setHeadView
     * @Description: 设置头部view相关内容
     */
    private void setHeadView(){
        // Inflated with no parent because setView adds this view to the ListView as a header, so
        // the post scrolls together with its comments.
        layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headView = (RelativeLayout) layoutInflater.inflate(R.layout.say_detail_head_view, null);

        picLayout = (LinearLayout)headView.findViewById(R.id.picLayout);
        ivAvatar = (ImageView)headView.findViewById(R.id.ivAvatar);
        ivPic1 = (ImageView)headView.findViewById(R.id.imageView1);
        ivPic2 = (ImageView)headView.findViewById(R.id.imageView2);
        ivPic3 = (ImageView)headView.findViewById(R.id.imageView3);
        userProfileLayout = (RelativeLayout)headView.findViewById(R.id.userProfileLayout);
        tvNickname = (TextView)headView.findViewById(R.id.tvNickname);
        tvTime = (TextView)headView.findViewById(R.id.tvTime);
        tvMood = (TextView)headView.findViewById(R.id.tvMood);
        tvContent = (TextView)headView.findViewById(R.id.tvContent);
        tvCommentCount = (TextView)headView.findViewById(R.id.tvCommentCount);
        tvShareCount = (TextView)headView.findViewById(R.id.tvShareCount);
        tvNullComment = (TextView)headView.findViewById(R.id.tvNullComment);
        tvCategory = (TextView)headView.findViewById(R.id.tvCategory);
        llCategory = (LinearLayout)headView.findViewById(R.id.llCategory);

    }

    /**
     *
     * @Title: getIntentData
     * @Description: 取得传递来的参数
     */
    private void getIntentData() {
        Intent mIntent = getIntent();
        // A missing source extra gives 0, which leaves the layout's title in place and the
        // category strip hidden.
        source = mIntent.getIntExtra("source", 0);
        tid = mIntent.getStringExtra("tid");
        starid = mIntent.getStringExtra("starid");
        starname = mIntent.getStringExtra("starname");
        category = mIntent.getStringExtra("category");
        categoryStr = mIntent.getStringExtra("categoryStr");

        // INVISIBLE hides the category strip but keeps its space in the header.
        if(source == 117){
            tvTopTitle.setText(starname + this.getString(R.string.say_bar_list_title_str));
            isDisplayCategory = true;
        }else{
            isDisplayCategory = false;
            llCategory.setVisibility(View.INVISIBLE);
            if(source == 105){
                tvTopTitle.setText(R.string.say_bar_list_my_fav_str);
                llCategory.setVisibility(View.INVISIBLE);
            }else if(source == 106){
                tvTopTitle.setText(R.string.say_bar_list_my_say_str);
            }
        }

        // The detail is fetched only when tid is not the empty string.
        if(!"".equals(tid)){
            new getSayDetailAsyncTask().execute();
        }

    }

    /**
     *
     * @Title: setListener
     * @Description: 设置监听器
     */
    private void setListener() {
        // 长按内容，复制到系统剪切板
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Copies plain text only, so smiley and link spans are lost. Returning true
                // consumes the long press so no click follows it.
                ClipboardManager cmb = (ClipboardManager)getSystemService(mContext.CLIPBOARD_SERVICE);
                cmb.setText(tvContent.getText().toString());
                Toast.makeText(mContext, "内容已复制到剪贴板", 1000).show();
                return true;
            }
        });

        // 刷新
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads the whole post, including the first page of comments, from the detail
                // request rather than the comment paging request.
                nextStart = 0;
                new getSayDetailAsyncTask().execute();
            }
        });
        btnFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records that the favorite state was touched, which the back handler checks.
                isFavOrUnFav = true;
                new setFavAsyncTask().execute();
            }
        });

        llCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps navigate only for source 117; the category list gets the current star and
                // category extras.
                if(isDisplayCategory){
                    Intent intent = new Intent(mContext,SayListCategoryActivity.class);
                    intent.putExtra("source", 117);
                    intent.putExtra("starid", starid);
                    intent.putExtra("starname", starname);
                    intent.putExtra("categoryStr", categoryStr);
                    intent.putExtra("category", category);
                    startActivity(intent);
                }
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 110 matters: onActivityResult reloads the post when the editor
                // returns result code 110.
                Intent mIntent = new Intent(mContext, NewSayActivity.class);
                mIntent.putExtra("source", 110);
                mIntent.putExtra("tid", tid);
                mIntent.putExtra("starid", starid);
                mIntent.putExtra("starname", starname);
                mIntent.putExtra("original_content", sayDetail.getContent());
                mIntent.putExtra("original_nickname", sayDetail.getNickname());
                mIntent.putExtra("original_picUrl", picUrl);
                mIntent.putExtra("original_picFilename", picFilename);
                startActivityForResult(mIntent, 110);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result code 105 is set only when the screen came from the favorites list and the
                // favorite button was tapped.
                if(isFavOrUnFav && source == 105)
                    setResult(105);
                finish();
            }
        });

        userProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid comes from the last loaded detail; before the first load it is still the
                // empty string.
                Intent mIntent = new Intent(mContext, UserProfileActivity.class);
                mIntent.putExtra("source", 116);
                mIntent.putExtra("uid", uid);
                mIntent.putExtra("nickname", sayDetail.getNickname());
                startActivity(mIntent);
            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 设置下一页的开始点，被加载的数据和下次下拉刷新的数据，均是从这个点取得数据
                nextStart = mAdapter.getCount();
                // Example: with 20 comments in the adapter, the request asks for comments from
                // offset 20 and the task appends what comes back.
                new CommentAsyncTask().execute();
            }
        });
    }

    /**
     * Fills the header from sayDetail and hands its comments to the adapter; called only after a
     * successful detail fetch.
     */
    private void refreshView(){

        if(sayDetail != null){
            // Only the value "1" changes state; any other value leaves isFav and the button label
            // as they were.
            if("1".equals(sayDetail.getIs_favorite())){
                isFav = true;
                btnFav.setText(R.string.un_fav_str);
            }
            // Later intents for the category list and the comment editor use this starid instead
            // of the one from the intent.
            starid = sayDetail.getStatId();
            uid = sayDetail.getUid();
            String avatarUrl = sayDetail.getAvatar();
            // 设置头像
            setImage(avatarUrl, ivAvatar);

            // 显示图片
            ArrayList<String> pics = sayDetail.getPics();
            // The picture strip is shown only for at least one URL; showPics reveals between one
            // and three image views.
            if(pics.size() > 0){
                picLayout.setVisibility(View.VISIBLE);
                showPics();
            }

            tvNickname.setText(sayDetail.getNickname());
            tvMood.setText(sayDetail.getMood());
            tvTime.setText(sayDetail.getCreateTime());
            tvCategory.setText(categoryStr);
            // The content is passed through StringUtils.ToDBC and then the smiley parser, which
            // may return a SpannableString carrying image spans.
            CharSequence tvContentChar = parser.addSmileySpans(StringUtils.ToDBC(sayDetail.getContent()));
            tvContent.setText(tvContentChar);
            tvCommentCount.setText(sayDetail.getCommentCount());
            tvShareCount.setText(sayDetail.getShareCount());

            // The adapter receives this same list object, so later appends from paging also change
            // the list held here.
            comments = sayDetail.getComments();
            XLog.i(TAG + "COMMENTS:" + comments.toString());
            mPullToRefreshListView.onRefreshComplete();
            // On a null or empty list the adapter keeps whatever list it had, and the no-comments
            // label is shown.
            if(comments != null && comments.size() > 0){
                mAdapter.setList(comments);
                tvNullComment.setVisibility(View.GONE);
            }else{
                tvNullComment.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();

            // 点击评论跳到评论处
            if(isGoToMyComment){
                // Position 0 is the header view, so position 1 is the first comment; with no
                // comments the list stays on the header.
                mPullToRefreshListView.getRefreshableView().setSelection(comments.size()>0 ? 1 : 0);
            }

            // Each URLSpan found on the text the view now holds is re-created as a LinkSpan over
            // the same range. clearSpans drops every span copied from the parsed text, so the text
            // finally shown carries only these LinkSpans.
            if (tvContentChar instanceof SpannableString) {
                int end = tvContentChar.length();
                SpannableString sp = (SpannableString) tvContent.getText();
                URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(tvContentChar);
                style.clearSpans();
                for (URLSpan span : spans) {
                    LinkSpan mySpan = new LinkSpan(span.getURL());
                    style.setSpan(mySpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                // 分类文字着色
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#3d3d3d")),0,categoryStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                tvContent.setText(style);
            }
            // LinkMovementMethod is what passes taps on the text to the ClickableSpans.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());

            // 内容点击不做处理
            tvContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

        }
    }

    /**
     * URLs after the third are not shown. Example: with two URLs, only ivPic1 and ivPic2 are
     * revealed and loaded as thumbnails.
     */
    private void showPics(){
        final ArrayList<String> pics = sayDetail.getPics();
        if(pics.size() >= 3){
            ivPic1.setVisibility(View.VISIBLE);
            ivPic2.setVisibility(View.VISIBLE);
            ivPic3.setVisibility(View.VISIBLE);
            setImage(pics.get(0), ivPic1,1);
            setImage(pics.get(1), ivPic2,1);
            setImage(pics.get(2), ivPic3,1);
        }else if(pics.size() == 2){
            ivPic1.setVisibility(View.VISIBLE);
            ivPic2.setVisibility(View.VISIBLE);
            setImage(pics.get(0), ivPic1,1);
            setImage(pics.get(1), ivPic2,1);
        }else if(pics.size() == 1){
            ivPic1.setVisibility(View.VISIBLE);
            setImage(pics.get(0), ivPic1,1);
        }

        // 点击图片显示
        ShowBigPic(ivPic1, pics, 0);
        ShowBigPic(ivPic2, pics, 1);
        ShowBigPic(ivPic3, pics, 2);

    }

    /**
     * @Title: setImage
     * @Description: 设置图片
     * @param url
     * @param imageView
     * @param imageType
     */
    private void setImage(String url,ImageView imageView,int imageType){
        // Builds the thumbnail address by prefixing the last path segment. Example: "a/b/p.jpg"
        // becomes "a/b/tumb_p.jpg" and is cached as "tumb_p.jpg"; with no slash, lastIndexOf gives
        // -1, so "p.jpg" becomes "tumb_p.jpg".
        String imageName = url.substring(url.lastIndexOf("/")+1);
        imageName = "tumb_" + imageName;
        String tumbPicUrl = url.substring(0,url.lastIndexOf("/")+1) + imageName;
        mAsyncImageLoader.loadImageImmediately(tumbPicUrl, imageName, imageType, imageView);
    }

    /**
     * @Title: ShowBigPic
     * @Description: 显示原图
     */
    private void ShowBigPic(ImageView imageView, final ArrayList<String> pics, final int index) {
        // Opens the full picture URL, not the thumbnail address that setImage loaded.
        if(imageView.getVisibility() == View.VISIBLE){
            final String picUrl = pics.get(index);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示原始大图
                    Intent mIntent = new Intent(mContext, OriginalPicViewActivity.class);
                    mIntent.putExtra("picUrl", picUrl);
                    startActivity(mIntent);
                }
            });
        }
    }

    /**
     *
     * @Title: setView
     * @Description: 设定view
     */
    private void setView() {
        tvTopTitle = (TextView) findViewById(R.id.top_title);
        btnRefresh = (ImageView) findViewById(R.id.top_btn_right);
        btnFav = (Button) findViewById(R.id.btnFav);
        btnComment = (Button) findViewById(R.id.btnComment);
        back = (Button) findViewById(R.id.top_btn_left);
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.listview);

        // Older ListView versions accept header views only before an adapter is set, so the header
        // is added before setAdapter.
        setHeadView();
        mPullToRefreshListView.getRefreshableView().addHeaderView(headView);

        ListView actualListView = mPullToRefreshListView.getRefreshableView();
        // Rows are drawn with no divider at all.
        actualListView.setDivider(null);
        actualListView.setDividerHeight(0);

        mAdapter = new CommentListAdapter();
        // The adapter starts with the activity's list, which is still empty here.
        mAdapter.setList(comments);
        mPullToRefreshListView.setAdapter(mAdapter);

    }

    private void startProgressDialog() {
        // Indeterminate and not cancelable, so the user can't dismiss it while a task runs.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.operation_loading_str), true, false);
    }

    private void stopProgressDialog() {
        // The checks make an extra stop call do nothing, and clearing the field lets the next
        // start create a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * @Title: setImage
     * @Description: 设置图片
     * @param url
     * @param imageView
     */
    private void setImage(String url,ImageView imageView){
        String imageName = url.substring(url.lastIndexOf("/")+1);
        // The placeholder is set first so a recycled row doesn't keep the previous avatar until
        // the loader sets the new image.
        imageView.setImageResource(R.drawable.default_avatar_large);
        mAsyncImageLoader.loadImageImmediately(url, imageName, imageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果评论成功，刷新数据
        if(resultCode == 110){
            new getSayDetailAsyncTask().execute();
            // 点击评论跳到评论处
            isGoToMyComment = true;
        }
    }

    /**
     * Shows the blocking dialog, fetches the post through SayBarLogic.view, and on success stores
     * the SayDetail and redraws the screen. On a null or failed result the dialog closes and the
     * screen stays as it was, with no message.
     */
    private class getSayDetailAsyncTask extends AsyncTask<Void, Void, HttpResult>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            startProgressDialog();
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return SayBarLogic.view(tid, SayDetailActivity.this.getClass().getSimpleName(), mContext);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            stopProgressDialog();
            if (result != null && result.getStatus()){
                if (result.getStatus()){
                    sayDetail = (SayDetail)result.getData();
                    refreshView();
                }
            }
        }
    }

    /**
     * Calls delFav when isFav is true and setFav when it is false. On success it flips isFav and
     * the button label; on failure it shows a toast, and a null result closes the dialog with no
     * message.
     */
    private class setFavAsyncTask extends AsyncTask<Void, Void, HttpResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressDialog();
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            // 取消收藏
            if(isFav){
                return SayBarLogic.delFav(tid,SayDetailActivity.this.getClass().getSimpleName(), mContext);
            }else{ // 收藏
                return SayBarLogic.setFav(tid,SayDetailActivity.this.getClass().getSimpleName(), mContext);
            }
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            stopProgressDialog();
            if (result != null){
                if (result.getStatus()){
                    if(isFav){
                        ToastUtil.shortToast(mContext,
                                getString(R.string.un_fav_success_str));
                        btnFav.setText(R.string.fav_str);
                        isFav = false;
                    }else {
                        ToastUtil.shortToast(mContext,
                                getString(R.string.fav_success_str));
                        btnFav.setText(R.string.un_fav_str);
                        isFav = true;
                    }
                } else {
                    ToastUtil.shortToast(mContext,
                            getString(R.string.operation_fail_str));
                }
            }
        }
    }

    /**
     * Fetches one page of comments from nextStart without a progress dialog.
     */
    private class CommentAsyncTask extends AsyncTask<Void, Void, HttpResult>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return SayBarLogic.viewComment(tid, nextStart, SayDetailActivity.this.getClass().getSimpleName(), mContext);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);

            // Stopped before any result check, so the pull spinner ends on failure too.
            mPullToRefreshListView.onRefreshComplete();

            if(result == null || !result.getStatus()){
                return;
            }
            if (result.getStatus()){
                List<Comment> comments = (List<Comment>)result.getData();
                // An empty page while appending means no more comments: a toast is shown and the
                // adapter is left unchanged.
                if(nextStart != 0 && comments.size() == 0) {
                    ToastUtil.shortToast(mContext,R.string.no_more_str);
                    return ;
                }
                // Offset 0 replaces the adapter's list, even with an empty page; any other offset
                // appends.
                if(nextStart == 0){
                    mAdapter.setList(comments, false);
                }else{
                    mAdapter.setList(comments, true);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's subviews on the recycled view so getView doesn't repeat findViewById.
     */
    static class ViewHolder {
        ImageView ivAvatar;
        TextView tvNickname,tvTime,tvContent,tvCommentCount,tvShareCount;
    }

    /**
     * Holds its own reference to the comment list; replacing swaps the reference, while appending
     * adds to whatever list is currently held.
     */
    class CommentListAdapter extends BaseAdapter {
        private List<Comment> comments = new ArrayList<Comment>();
        private LayoutInflater mInflater;
        private AsyncImageLoader mAsyncImageLoader;

        public CommentListAdapter() {
            mInflater = LayoutInflater.from(mContext);
            mAsyncImageLoader = new AsyncImageLoader();
        }

        public void setList(List<Comment> comments, boolean isMore){
            // Appending changes the held list in place, which may be the list object also held by
            // the activity.
            if(isMore){
                this.comments.addAll(comments);
            }else{
                this.comments = comments;
            }
        }

        public void setList(List<Comment> comments){
            this.comments = comments;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; otherwise its holder
            // comes back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comment_list_item, null);
                holder = new ViewHolder();
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
                holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tvCommentCount);
                holder.tvShareCount = (TextView) convertView.findViewById(R.id.tvShareCount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Comment comment = comments.get(position);

            holder.tvNickname.setText(comment.getNickname());
            holder.tvTime.setText(comment.getCreateTime());
            // Same link conversion as the header: URLSpans become LinkSpans and all other spans
            // are cleared.
            CharSequence commentStr = parser.addSmileySpans(comment.getContent());
            holder.tvContent.setText(commentStr);
            if (commentStr instanceof SpannableString) {
                int end = commentStr.length();
                SpannableString sp = (SpannableString) holder.tvContent.getText();
                URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(commentStr);
                style.clearSpans();
                for (URLSpan span : spans) {
                    LinkSpan mySpan = new LinkSpan(span.getURL());
                    style.setSpan(mySpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.tvContent.setText(style);
            }
            // 内容点击不做处理
            holder.tvContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            // 点击头像，查看用户详细信息
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, UserProfileActivity.class);
                    mIntent.putExtra("source", 116);
                    mIntent.putExtra("uid", comment.getUid());
                    mIntent.putExtra("nickname", comment.getNickname());
                    startActivity(mIntent);
                }
            });
            // Avatars use the full URL through the two-argument setImage, not the thumbnail path.
            setImage(comment.getAvatar(),holder.ivAvatar);
            return convertView;
        }

    }

    /**
     * Replaces URLSpan so a tap sends an ACTION_VIEW intent for the stored URL from this activity.
     */
    private class LinkSpan extends ClickableSpan {
        private String mSpan;

        LinkSpan(String span) {
            mSpan = span;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mSpan));
            startActivity(intent);
        }
    }

}
