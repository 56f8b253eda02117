package com.cyrero.music5.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.SamplerPagerAdapter;
import com.cyrero.music5.util.MusicUtils;
import com.evlevan.common.djmix.MixSession;

import java.util.List;

/**
 * Sampler page of the sampler / drum-loop panel: the banks of sampler 0, one bank of four pads a
 * page, each page titled with its bank's name. The page shown is the one whose samples are loaded.
 */
public class SamplerDialog extends Fragment {

    private static final int SAMPLER_IDX = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sampler_dialog, container, false);
        List<Pair<String, Boolean>> banks = MixSession.getInstance().samplesManager(SAMPLER_IDX).getBankList();
        SamplerPagerAdapter adapter = new SamplerPagerAdapter(getChildFragmentManager(), banks.size(), SAMPLER_IDX, false);
        for (int i = 0; i < banks.size(); i++) {
            adapter.addTitleFor(MusicUtils.getBankname(getActivity(), banks.get(i).first), i);
        }
        ((ViewPager) rootView.findViewById(R.id.sampler_pager)).setAdapter(adapter);
        return rootView;
    }
}
