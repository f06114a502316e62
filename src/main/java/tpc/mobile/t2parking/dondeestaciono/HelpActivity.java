/*
 * Shows an image walkthrough in a ViewPager, linked to a circle indicator. The Prev and Next
 * buttons move one page at a time, or end the activity when used at the first or last page. Every
 * page change calls bindBtnsTexts so the button labels match the position. The caller can pass an
 * "mCloseText" string resource for the Prev label on the first page; without it, the skip label is
 * used.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import me.relex.circleindicator.CircleIndicator;

import tpc.mobile.t2parking.dondeestaciono.fragments.HelpSlideFragment;

public class HelpActivity extends ActionBarActivity implements View.OnClickListener
{
    private Toolbar vToolbar;

    private Button vBtnPrev;
    private Button vBtnNext;

    private HelpAdapter mHelpAdapter;
    private ViewPager vPager;

    /**
     * String resource id shown on the Prev button while the first page is displayed.
     */
    private int mCloseText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        vToolbar    = (Toolbar) findViewById(R.id.vAppBar);
        setSupportActionBar(vToolbar);
        getSupportActionBar().setTitle(null);
        vToolbar.setTitle(R.string.help_ab_title);
        vToolbar.setSubtitle(null);
        vToolbar.setLogo(null);
        vToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        vBtnPrev    = (Button) findViewById(R.id.vBtnPrev);
        vBtnNext    = (Button) findViewById(R.id.vBtnNext);

        vBtnPrev.setOnClickListener(this);
        vBtnNext.setOnClickListener(this);


        mHelpAdapter = new HelpAdapter(getSupportFragmentManager());


        vPager      = (ViewPager)findViewById(R.id.vPager);
        vPager.setAdapter(mHelpAdapter);

        //bind the indicator to the pager
        CircleIndicator customIndicator = (CircleIndicator)findViewById(R.id.vIndicator);
        customIndicator.setViewPager(vPager);
        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                bindBtnsTexts();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        if (getIntent().hasExtra("mCloseText")) {
            // getIntExtra falls back to help_btn_close only when the stored extra cannot be read
            // as an int.
            this.mCloseText = getIntent().getIntExtra("mCloseText", R.string.help_btn_close);
        } else {
            this.mCloseText = R.string.help_btn_skip;
        }

        // Called here because onPageSelected does not fire for the starting page.
        bindBtnsTexts();
    }


    /**
     * Sets the labels from the current position. Page 0 shows the close text and Next, middle
     * pages show Previous and Next, and the last page shows Previous and Finish. With six images,
     * position 5 equals getCount() - 1, so it shows Finish.
     */
    private void bindBtnsTexts()
    {
        if (vPager.getCurrentItem() == 0) {
            vBtnPrev.setText(mCloseText);
            vBtnNext.setText(R.string.help_btn_next);
        } else {
            vBtnPrev.setText(R.string.help_btn_anterior);
            if (vPager.getCurrentItem() < mHelpAdapter.getCount() - 1) {
                vBtnNext.setText(R.string.help_btn_next);
            } else {
                vBtnNext.setText(R.string.help_btn_finish);
            }

        }
    }

    @Override
    public void onClick(View v) {
        int position;
        switch (v.getId())
        {
            case R.id.vBtnPrev:
                position = vPager.getCurrentItem();
                // On the first page, Prev closes the walkthrough instead of moving.
                if (position > 0)
                {
                    vPager.setCurrentItem(position - 1);
                } else {
                    onCloseHelp();
                }
                break;

            case R.id.vBtnNext:
                position = vPager.getCurrentItem();
                // On the last page, Next finishes instead of moving. onCloseHelp and onFinishHelp
                // both end the activity the same way.
                if (position < mHelpAdapter.getCount() - 1)
                {
                    vPager.setCurrentItem(position + 1);
                } else {
                    onFinishHelp();
                }

                break;
        }
    }

    private void onCloseHelp() {
        finish();
    }

    private void onFinishHelp()
    {
        finish();
    }


    //region Adapter.
    public class HelpAdapter extends FragmentStatePagerAdapter
    {
        /**
         * The pages follow this array's order, and getCount uses its length, so adding a drawable
         * here adds a page.
         */
        private int[] Images    = new int[]
        {
                R.drawable.help_1,
                R.drawable.help_2,
                R.drawable.help_3,
                R.drawable.help_4,
                R.drawable.help_5,
                R.drawable.help_6,
        };

        public HelpAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // FragmentStatePagerAdapter asks for a page when it is needed and may destroy pages
            // that are off screen, so a new fragment is built for each call.
            return HelpSlideFragment.newInstance(Images[position]);
        }

        @Override
        public int getCount()
        {
            return Images.length;
        }

    }
    //endregion

}
