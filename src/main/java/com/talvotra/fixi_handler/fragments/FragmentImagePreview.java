/*
 * Shows a set of issue images full-screen in a swipeable pager, opened at a chosen index, with a
 * header naming the issue and a running "n/total" counter. newInstance packs the start index, the
 * issue and the image records into the arguments. onCreate turns each record into a PhotoInfo
 * whose path is a full URL, and onViewCreated hands those to the pager through
 * ImagePreviewAdapter. The fragment registers itself as the pager's page listener so that
 * scrolling refreshes the counter, and the back arrow passes control to the host activity's back
 * handling.
 */
package com.talvotra.fixi_handler.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.adapters.ImagePreviewAdapter;
import com.talvotra.fixi_handler.galleryfixi.model.PhotoInfo;
import com.talvotra.fixi_handler.galleryfixi.widget.GFViewPager;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.models.ModelIssueImage;

import java.util.ArrayList;
import java.util.List;

/**
 * This class preview Image Issue from list with slidding.
 */
public class FragmentImagePreview extends BaseFragment implements ViewPager.OnPageChangeListener {

    @SuppressWarnings("CanBeFinal")
    public static final String TAG = "FragmentImagePreview";
    /**
     * These argument keys are shared by newInstance and onCreate. The issue itself is stored under
     * a literal key, so both methods must spell that key the same way.
     */
    private static final String SLIDER_POSITION = "sliderPosition";
    private static final String PHOTO_LIST = "photo_list";
    private GFViewPager mVpPager;
    /**
     * Built once in onCreate from the arguments and read by both the adapter and the counter, so
     * its size is the total shown in the indicator.
     */
    private ArrayList<PhotoInfo> mPhotoList;
    private ImagePreviewAdapter mPhotoPreviewAdapter;
    private TextView mTvIndicator;
    private ImageView mIvBack;
    /**
     * Index of the page to open first; it stays 0 when the arguments carry no value.
     */
    private int sliderPosition = 0;
    private TextView mTvIssueTitle;
    private ModelFixiIssue modelFixiIssue;
    /**
     * Hands the tap to the host activity's back handling, so closing the preview does whatever the
     * activity does on back.
     */
    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getParentActivity().onBackPressed();
        }
    };

    //define constructor with specifying Position,Image List and utils for issue
    public static FragmentImagePreview newInstance(int position, List<ModelIssueImage> photoInfoList , ModelFixiIssue imcIssueUtils) {
        final Bundle b = new Bundle();
        b.putInt(SLIDER_POSITION, position);
        b.putParcelable("EXTRA_IMCISSUEUTILS",imcIssueUtils);
        // The cast requires the caller's list to be an ArrayList at runtime; any other List
        // implementation throws ClassCastException here.
        b.putParcelableArrayList(PHOTO_LIST, (ArrayList<? extends Parcelable>) photoInfoList);

        final FragmentImagePreview fragment = new FragmentImagePreview();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
        //prepare data to be shown in view pagr
        ArrayList<ModelIssueImage> temp = bundle.getParcelableArrayList(PHOTO_LIST);
        sliderPosition = bundle.getInt(SLIDER_POSITION);
        modelFixiIssue = bundle.getParcelable("EXTRA_IMCISSUEUTILS");
        mPhotoList= new ArrayList<>();
        for (ModelIssueImage modelIssueImage : temp) {
            final PhotoInfo photoInfo = new PhotoInfo();
            // Records whose type is exactly "solvedimage" load from the solved-image base URL. A
            // null or any other type falls back to the ordinary issue-image URL, and the image
            // name is appended in both cases.
            if (modelIssueImage.getImageType() != null && modelIssueImage.getImageType().equals("solvedimage")) {
                photoInfo.setPhotoPath(Commons.UrlClass.SOLVED_ISSUE_IMAGE_URL+modelIssueImage.getImageName());
            } else {
                photoInfo.setPhotoPath(Commons.UrlClass.ISSUE_IMAGE_URL+modelIssueImage.getImageName());
            }
            photoInfo.setPhotoId(modelIssueImage.getImageId());
            // Order is kept, so pager page i is the i-th record given to newInstance; this is what
            // makes the start index land on the intended image.
            mPhotoList.add(photoInfo);
        }
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //initialize views with findViewById method
        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mTvIndicator = (TextView) view.findViewById(R.id.tv_indicator);
        mVpPager = (GFViewPager) view.findViewById(R.id.vp_pager);
        mTvIssueTitle=(TextView)view.findViewById(R.id.lblIssueTitle);

        //check if there is no issue description text then put issue title
        if(modelFixiIssue!=null)
        {
            // The header is the issue id, a comma, then the description; the title is used only
            // when the description is null or empty. For id 42, an empty description and the title
            // "Broken lamp", it reads "42, Broken lamp".
            if(TextUtils.isEmpty(modelFixiIssue.getDescription()))
            {
                mTvIssueTitle.setText(modelFixiIssue.getIssueId()+", ");
                mTvIssueTitle.append(modelFixiIssue.getTitle());
            }
            else
            {
                mTvIssueTitle.setText(modelFixiIssue.getIssueId()+", ");
                mTvIssueTitle.append(modelFixiIssue.getDescription());
            }
        }

        //set view pager besides black transparency
        mVpPager.setBackgroundColor(getResources().getColor(R.color.black_translucent));
        // Registering this fragment is what drives the counter, because the indicator text is
        // written only from onPageScrolled.
        mVpPager.addOnPageChangeListener(this);

        //set back listener to back button in view
        mIvBack.setOnClickListener(mBackListener);

        //set adapter for view pager
        mPhotoPreviewAdapter=new ImagePreviewAdapter(getActivity(),mPhotoList);
        // The adapter must be set before the jump below; without one, setCurrentItem has no pages
        // to move to.
        mVpPager.setAdapter(mPhotoPreviewAdapter);

        //set current item to view pager
        mVpPager.setCurrentItem(sliderPosition);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position is zero-based, so the first of three images reads "1/3". The text is rebuilt on
        // every scroll callback, including mid-swipe, when position is the leftmost visible page.
        mTvIndicator.setText((position + 1) + "/" + mPhotoList.size());
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
