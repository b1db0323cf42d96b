/*
 * Settings screen that offers close, feedback, privacy policy and share actions. initViews sets a
 * fixed version label and registers the activity itself as the click listener for all four views.
 * onClick then routes each tap by view id to the matching action.
 */
package com.valtavo.planet.activitys.setting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.valtavo.planet.R;
import com.valtavo.planet.activitys.feedback.ActFeedback;
import com.valtavo.planet.activitys.policy.PolicyAct;
import com.valtavo.planet.config.BaseAct;

import app.binding.ActSettingBinding;
import ui.base.PlainPresenter;
import ui.base.PlainView;
import mvp.BaseView;

public class SetAct extends BaseAct<ActSettingBinding, Object, PlainView> implements BaseView, View.OnClickListener{

    public static void start(Context context){
        context.startActivity(new Intent(context,SetAct.class));
    }

    @Override
    public void initViews() {
        setFullColor(R.color.white);
        // The version string is fixed text, not read from the package info, so it shows what is
        // written here whatever build is installed.
        getBinding().version.setText("Version:1.2.8");
        getBinding().close.setOnClickListener(this);
        getBinding().feedback.setOnClickListener(this);
        getBinding().policy.setOnClickListener(this);
        getBinding().tell.setOnClickListener(this);
    }

    @Override
    public PlainView createPresenter() {
        return new PlainPresenter();
    }

    @Override
    public ActSettingBinding createBinding() {
        return ActSettingBinding.inflate(LayoutInflater.from(this));
    }

    @Override
    public void onClick(View v) {
        // A view id with no matching case does nothing.
        switch (v.getId()){
            case R.id.setClose:
                finish();
                break;
            case R.id.setFeedback:
                ActFeedback.Companion.start(this);
                break;
            case R.id.setPolicy:
                PolicyAct.start(this);
                break;
            case R.id.setTell:
                // Shares the store listing link as plain text. Wrapping it in a chooser makes the
                // system ask every time which app should receive it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.valtavo.planet");
                startActivity(Intent.createChooser(sendIntent, "Tell Your Friends"));
                break;
        }
    }
}
