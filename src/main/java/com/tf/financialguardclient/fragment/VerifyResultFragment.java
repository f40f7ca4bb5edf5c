/*
 * Shows the detail of one verification record, which the hosting VerifyResultActivity holds in its
 * resultRecordVo field: the uploaded image, comment, keyword, a status message and a rating text.
 * onCreateView inflates the layout once and fills it through updataView. Later score changes come
 * through updataReportRecordVoById, which writes the score back into that shared record and
 * redraws. Tapping the image opens ImagePagerActivity with that image's URL. Every method casts
 * getActivity() to VerifyResultActivity, so the fragment must be hosted by that activity.
 */
package com.tf.financialguardclient.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.activity.ImagePagerActivity;
import com.tf.financialguardclient.activity.VerifyResultActivity;
import com.tf.financialguardclient.common.StringUtils;

/**
 * 验证结果
 */
public class VerifyResultFragment extends Fragment implements View.OnClickListener {
    private ImageView reportImgView;// 图片
    private TextView overhead_information_textView;//详细信息
    private View rootView;
    private TextView valueTextView;// 关键字
    private TextView briefIntroductionTextView;// 简要信息
    private TextView evaluateTextView;// 评价

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState ) {
        // The view is kept when the fragment's view is created again. A view that still has a
        // parent cannot be added to a new container, so it is detached first and returned without
        // being refilled.
        if ( rootView != null ) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if ( parent != null ) {
                parent.removeView( rootView );
            }
        } else {
            // Only on first creation: inflate the layout and fill it from the activity's current
            // record.
            rootView = inflater.inflate( R.layout.fragment_reportdetails, null );
            updataView();
        }
        return rootView;
    }

    /**
     * 更新指定记录的评分并刷新界面
     *
     * @param rpId
     */
    public void updataReportRecordVoById( long rpId, short score ) {
        // Acts only when the record on screen is the one named by rpId. The score is stored as its
        // decimal text, so 4 becomes "4", which updataView then maps to evaluta_2.
        VerifyResultActivity resultActivity = ( VerifyResultActivity ) getActivity();
        if ( resultActivity.resultRecordVo != null && Long.valueOf( resultActivity.resultRecordVo.getRpId() ) == rpId ) {
            resultActivity.resultRecordVo.setScore( "" + score );
            updataView();
        }
    }

    public void updataView() {
        VerifyResultActivity resultActivity = ( VerifyResultActivity ) getActivity();

        // With no record the whole page is hidden. Otherwise the child views are looked up again
        // on every call.
        if ( resultActivity.resultRecordVo == null ) {
            rootView.setVisibility( View.GONE );
        } else {
            rootView.setVisibility( View.VISIBLE );
            reportImgView = ( ImageView ) rootView.findViewById( R.id.reportImgView );// 图片
            overhead_information_textView = ( TextView ) rootView.findViewById( R.id.overhead_information_textView );// 详细信息
            valueTextView = ( TextView ) rootView.findViewById( R.id.valueTextView );// 关键字
            briefIntroductionTextView = ( TextView ) rootView.findViewById( R.id.briefIntroductionTextView );// 简要信息
            evaluateTextView = ( TextView ) rootView.findViewById( R.id.evaluateTextView );// 评价

            String imgs = resultActivity.resultRecordVo.getImgs();
            // Picasso shows loading_img while the URL loads and again if loading fails. With no
            // URL the image view is hidden.
            if ( !StringUtils.isEmpty( imgs ) ) {
                Picasso.with( getActivity() )
                        .load( resultActivity.resultRecordVo.getImgs() )
                        .error( R.mipmap.loading_img )
                        .placeholder( R.mipmap.loading_img )
                        .into( reportImgView );
            } else {
                reportImgView.setVisibility( View.GONE );
            }

            overhead_information_textView.setMovementMethod( new ScrollingMovementMethod() );
            overhead_information_textView.setText( resultActivity.resultRecordVo.getComment() );// 详细信息

            String KeyWord = "";
            if ( !StringUtils.isEmpty( resultActivity.resultRecordVo.getKeyword() ) ) {
                KeyWord = resultActivity.resultRecordVo.getKeyword();
            }
            valueTextView.setText( KeyWord );// 关键字

            String result = resultActivity.resultRecordVo.getProcessResult();// 处理结果
            String stringType = resultActivity.resultRecordVo.getReportType();
            // An empty processing result means the server has not finished. Otherwise the report
            // type and the result must both parse as integers. Type 1 is an image check, where -10
            // means the image was not understood, and types 3 and 4 share setText. Any other type,
            // or a NumberFormatException from either value, leaves the brief text as it was.
            if ( StringUtils.isEmpty( result ) ) {
                briefIntroductionTextView.setText( "系统正在处理中...请您稍后再查看！" );
            } else {
                try {
                    int type = Integer.valueOf( stringType );
                    int intResult = Integer.valueOf( result );
                    switch ( type ) {
                        case 1:// 图片
                            if ( intResult == -10 ) {
                                briefIntroductionTextView.setText( "呵呵，你传送的图片是个神马东东，我滴眼力劲有点拙，看不懂啊，只能看懂你们人类的图片哦，传一张正确的图图啊，好帮你看看它的可靠性哦！" );
                            } else {
                                briefIntroductionTextView.setText( "金融小卫士已经记录的您的上传信息，为您购买产品提供安全证据。" );
                            }
                            break;
                        case 3:// 文字搜索结果

                            setText( intResult, KeyWord );
                            break;
                        case 4:// 字典网店
                            setText( intResult, KeyWord );
                            break;
                    }
                } catch ( NumberFormatException e ) {
                    e.printStackTrace();
                }
            }

            String scoreString = resultActivity.resultRecordVo.getScore();


            // A missing score stays 0 and falls to the default. The scale runs against the string
            // names: score 1 shows evaluta_5 and score 5 shows evaluta_1. Any value outside 1 to 5
            // shows 未知.
            short score = 0;
            if ( !StringUtils.isEmpty( scoreString ) ) {
                score = Short.valueOf( scoreString );
            }
            switch ( score ) {
                case 1:
                    evaluateTextView.setText( getString( R.string.evaluta_5 ) );// 评价
                    break;
                case 2:
                    evaluateTextView.setText( getString( R.string.evaluta_4 ) );// 评价
                    break;
                case 3:
                    evaluateTextView.setText( getString( R.string.evaluta_3 ) );// 评价
                    break;
                case 4:
                    evaluateTextView.setText( getString( R.string.evaluta_2 ) );// 评价
                    break;
                case 5:
                    evaluateTextView.setText( getString( R.string.evaluta_1 ) );// 评价
                    break;
                default:
                    evaluateTextView.setText( "未知" );// 评价
                    break;
            }

            reportImgView.setOnClickListener( this );
        }
    }

    /**
     * Maps a numeric result to the brief text. -1 and -2 mark the keyword's product as
     * unregistered in red, 1 marks it as registered in green, 0 means not yet found and -10 means
     * an unreadable image; other values change nothing. Only the red and green cases set a color,
     * so 0 and -10 keep whatever color the view already had.
     */
    public void setText( int intResult, String KeyWord ) {
        if ( intResult == -1 || intResult == -2 ) {
            briefIntroductionTextView.setTextColor( Color.RED );
            briefIntroductionTextView.setText( KeyWord + "是未备案理财产品" );
        }
        else if ( intResult == 0 ) {
            briefIntroductionTextView.setText( "金融小卫士暂时无法找到此公司的" + KeyWord + "产品的相关信息，小卫士会及时跟进此理财产品的信息，有消息后会第一时间通知您。" );
        } else if ( intResult == 1 ) {
            briefIntroductionTextView.setTextColor( Color.GREEN );
            briefIntroductionTextView.setText( KeyWord + "是备案理财产品" );
        } else if ( intResult == -10 ) {
            briefIntroductionTextView.setText( "呵呵，你传送的图片是个神马东东，我滴眼力劲有点拙，看不懂啊，只能看懂含有理财产品信息的图片，传一张正确的图图啊，好帮你看看它的可靠性哦！" );
        }
    }

    @Override
    public void onClick( View v ) {
        // Opens the image viewer with a one-element URL array built from the current record's
        // image, passing 1 as image_index.
        Intent intent = new Intent( getActivity(), ImagePagerActivity.class );
        VerifyResultActivity resultActivity = ( VerifyResultActivity ) getActivity();
        intent.putExtra( "image_index", 1 );
        intent.putExtra( "image_urls", new String[]{resultActivity.resultRecordVo.getImgs()} );
        startActivity( intent );
    }
}
