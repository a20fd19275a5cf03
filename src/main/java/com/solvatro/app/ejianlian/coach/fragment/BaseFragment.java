/*
 * Gives the app's fragments their shared setup: a Volley request queue created in onCreate and
 * stopped in onDestroy, the Context kept from onAttach, and xUtils view injection that fills
 * annotated fields. Subclasses call checkNetwork before sending requests, wrap requests in
 * showProgress/hideProgress, and use createEmptyView and launchActivity for list placeholders and
 * navigation. showProgress must run before hideProgress, because hideProgress dismisses the HUD
 * stored by the latest showProgress.
 */
package com.solvatro.app.ejianlian.coach.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.solvatro.app.ejianlian.coach.R;
import com.solvatro.app.ejianlian.coach.util.NetworkUtils;
import com.solvatro.app.ejianlian.coach.util.ToastUtils;

import org.xutils.x;

public class BaseFragment extends Fragment {
    /**
     * Each fragment owns its queue, and onDestroy stops it, so pending requests for this fragment
     * end with it.
     */
    protected RequestQueue requestQueue;
    /**
     * Assigned in onAttach; launchActivity, checkNetwork and the subclasses rely on it, so they
     * assume the fragment is attached.
     */
    protected Context context;
    /**
     * Holds the HUD from the most recent showProgress; each call replaces it, so a delayed
     * hideProgress dismisses only the latest one.
     */
    private KProgressHUD progressHud;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue= Volley.newRequestQueue(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    /**
     * Tells onViewCreated whether onCreateView already injected, so views are not bound twice.
     */
    private boolean injected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        // xUtils inflates the layout named by the subclass's @ContentView, fills its @ViewInject
        // fields and binds @Event handlers, then returns the root view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // inject into the existing view when onCreateView did not do it
        if (!injected) {
            x.view().inject(this, getView());
        }
    }

    /**
     * Builds an explicit intent for the target class; extras are copied only when b is non-null,
     * so launching with null starts the activity with no extras.
     */
    protected void launchActivity(Class<?> targetActivityClass, Bundle b){
        Intent intent=new Intent();
        intent.setClass(context,targetActivityClass);
        if (b!=null) intent.putExtras(b);
        startActivity(intent);

    }

    /**
     * Returns true when the network is up; otherwise it shows the no-network toast and returns
     * false so the caller can skip its request.
     */
    public boolean checkNetwork() {
        boolean netState = NetworkUtils.isNetworkAvailable(context);
        if (!netState) {
            ToastUtils.showToast(getActivity(), context.getResources().getString(R.string.no_net_text));
        }
        return netState;
    }

    /**
     * Inflates the empty-state layout with no parent, then sets its icon and text; callers pass
     * the result to a list's setEmptyView.
     */
    public View createEmptyView(int icRes ,String txt) {

        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_view_item, null);
        ImageView emptyImage=(ImageView)emptyView.findViewById(R.id.iv_result_empty);
        emptyImage.setImageResource(icRes);
        TextView emptyTxtView = (TextView) emptyView.findViewById(R.id.tv_reslut_null);
        emptyTxtView.setText(txt);
        return emptyView;
    }



    public void showProgress(){
        progressHud=KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在加载...")
                .setDimAmount(0.5f)
                .setCancellable(true);
        progressHud.show();
    }

    /**
     * The dismiss is posted 1000 ms later on a Handler for the calling thread's looper, so the
     * spinner stays up about one second after a response or error arrives.
     */
    public void hideProgress(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressHud.dismiss();
            }
        },1000);

    }

}
