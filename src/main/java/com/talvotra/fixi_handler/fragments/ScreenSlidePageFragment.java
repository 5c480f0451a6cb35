/*
 * Shows one page of a paged intro. create packs the page index, page count and background drawable
 * id into the fragment arguments, and onCreate reads them back. onViewCreated then sets the image
 * and, on the final page only, reveals and wires a button. Clicking that button reports position 0
 * to the host activity, which onAttach captured as the callback.
 */
package com.talvotra.fixi_handler.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvotra.fixi_handler.R;

public class ScreenSlidePageFragment extends Fragment implements View.OnClickListener {

    private final static String BACKGROUND_IMAGE = "background_image";
    private final static String PAGE_NUMBER = "page_number";
    private final static String PAGE_COUNT = "page_count";
    /**
     * These defaults stand only until onCreate copies the values from the arguments bundle.
     */
    private int bgImageId = 0;
    private int mPageNumber = -1;
    private int mPageCount = -1;

    private ICallBackFragmentScreenSlide callBack = null;

    /**
     * Values travel in the arguments bundle rather than in constructor fields, so the framework
     * can restore them when it recreates the fragment.
     */
    public static ScreenSlidePageFragment create(int pageNumber,int pageCoount, int imageId) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(BACKGROUND_IMAGE, imageId);
        args.putInt(PAGE_NUMBER, pageNumber);
        args.putInt(PAGE_COUNT, pageCoount);
        fragment.setArguments(args);
        return fragment;
    }

    public interface ICallBackFragmentScreenSlide {
        void callBackScreenSlide(int position);
    }

    /**
     * The hosting activity must implement ICallBackFragmentScreenSlide, or this cast throws
     * ClassCastException when the fragment attaches.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        callBack = (ICallBackFragmentScreenSlide)context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageNumber = getArguments().getInt(PAGE_NUMBER);
        mPageCount = getArguments().getInt(PAGE_COUNT);
        bgImageId = getArguments().getInt(BACKGROUND_IMAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_screens, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imvInfoScreen = view.findViewById(R.id.imvInfoScreen);
        imvInfoScreen.setBackgroundResource(bgImageId);

        // Only the last page gets the button, so on every other page it keeps whatever visibility
        // the layout gives it.
        if (isLastPage()){
            view.findViewById(R.id.btnGetStarted).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnGetStarted).setOnClickListener(this);
        }
    }


    /**
     * Page numbers are zero-based: with a count of 3, pages 0, 1 and 2 exist and only page 2
     * passes this test.
     */
    private boolean isLastPage() {
        return (mPageNumber == (mPageCount - 1));
    }

    @Override
    public void onClick(View view) {
        // The position sent is fixed at 0 whatever page this is.
        callBack.callBackScreenSlide(0);
    }
}
