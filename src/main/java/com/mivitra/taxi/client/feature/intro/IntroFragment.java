/*
 * Shows one onboarding page made of an image, a title and a description. onViewCreated reads the
 * page index stored in the arguments under the key "IntroFragment" and fills the three views with
 * that page's drawable and strings. Indexes 0 to 6 each have their own drawable and string pair,
 * matching the seven pages of IntroActivity. Any other index leaves the views as inflated from the
 * layout. Arguments must be set before the view is created.
 */
package com.mivitra.taxi.client.feature.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;

public class IntroFragment extends PsgFragment
{

    @BindView(R.id.imIntro)
    public ImageView imIntro;
    @BindView(R.id.titleIntro)
    public TextView titleIntro;
    @BindView(R.id.desIntro)
    public TextView desIntro;

    @Override
    public int getLayoutId() {
        return R.layout.intro_pager_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getInt returns 0 when the key is absent, so arguments without this key show the first
        // page.
        int position = getArguments().getInt("IntroFragment");
        switch (position) {
            case 0:
                // The picture is set as the view's background rather than its image source, so it
                // fills the view's bounds.
                imIntro.setBackgroundResource(R.drawable.intro_pager_1);
                desIntro.setText(R.string.intro_des_1);
                titleIntro.setText(R.string.intro_title_1);
                break;
            case 1:
                imIntro.setBackgroundResource(R.drawable.intro_pager_2);
                desIntro.setText(R.string.intro_des_2);
                titleIntro.setText(R.string.intro_title_2);
                break;
            case 2:
                imIntro.setBackgroundResource(R.drawable.intro_pager_3);
                desIntro.setText(R.string.intro_des_3);
                titleIntro.setText(R.string.intro_title_3);
                break;
            case 3:
                imIntro.setBackgroundResource(R.drawable.intro_pager_4);
                desIntro.setText(R.string.intro_des_4);
                titleIntro.setText(R.string.intro_title_4);
                break;
            case 4:
                imIntro.setBackgroundResource(R.drawable.intro_pager_5);
                desIntro.setText(R.string.intro_des_5);
                titleIntro.setText(R.string.intro_title_5);
                break;
            case 5:
                imIntro.setBackgroundResource(R.drawable.intro_pager_6);
                desIntro.setText(R.string.intro_des_6);
                titleIntro.setText(R.string.intro_title_6);
                break;
            case 6:
                imIntro.setBackgroundResource(R.drawable.intro_pager_7);
                desIntro.setText(R.string.intro_des_7);
                titleIntro.setText(R.string.intro_title_7);
                break;
        }
    }
}
