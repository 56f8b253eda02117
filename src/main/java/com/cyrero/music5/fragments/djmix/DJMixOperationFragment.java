/*
 * Shows a dialog holding two grids of sound pads, DJ samples and drums, each as 2 rows of 6 cells.
 * generateDJData and generateDrumData build one row object per list row from resource arrays,
 * indexed by the flat position i*6+j. DJAdapter and DrumAdapter hand each row to an item view,
 * which fills six cells and tags each cell with its bean so one shared click listener can tell
 * which pad was hit. onCreateView inflates the layout and runs initView, and onActivityCreated
 * then sizes the dialog window to 95% of the screen. A click toggles selection on DJ pads and logs
 * the bean; drum clicks only log.
 */
package com.cyrero.music5.fragments.djmix;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.adapters.base.ABaseAdapter;
import com.cyrero.music5.util.SystemUtility;
import com.ralsadex.framework.log.NLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dialog fragment whose content is two ListViews, each row showing six pads.
 */
public class DJMixOperationFragment extends DialogFragment {

    private ListView mListviewDrums;
    /**
     * Root of the inflated layout; initView finds every child view through it, so it must be set
     * before initView runs.
     */
    View rootView;

    private static final String TAG = DJMixOperationFragment.class.getSimpleName();

    /**
     * Builds a new fragment without an arguments bundle; nothing in this class reads arguments.
     */
    public DJMixOperationFragment newInstance() {
        DJMixOperationFragment frag = new DJMixOperationFragment();
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes are not applied; the window
        // size is set in onActivityCreated instead.
        rootView = inflater.inflate(R.layout.fragment_djmix_operation, null);
        initView();
        return rootView;

    }

    private ImageView iv_close;
    private ListView mListview_dj;
    private ABaseAdapter<DJItem> djAdapter;

    /**
     * Runs from onCreateView, before the DialogFragment sets the content view, which is required
     * for requestWindowFeature to take effect.
     */
    private void initView(){
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
        mListview_dj = (ListView) rootView.findViewById(R.id.listview_dj);
        // The adapter gets two rows of six DJ pads built from resources.
        djAdapter = new DJAdapter(generateDJData(), getActivity());
        mListview_dj.setAdapter(djAdapter);
        mListviewDrums = (ListView)rootView.findViewById(R.id.listview_drums);
        drumAdapter = new DrumAdapter(generateDrumData(), getActivity());
        mListviewDrums.setAdapter(drumAdapter);

        // The close icon dismisses the dialog.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
    private  ABaseAdapter<DrumItem> drumAdapter;



    /**
     * Builds 2 rows of 6 drum pads; the name array must have at least 12 entries, or the index
     * i*6+j throws ArrayIndexOutOfBoundsException.
     */
    private ArrayList<DrumItem> generateDrumData(){
        //2 * 6
        ArrayList<DrumItem> beans = new ArrayList<>();
        String []array = getResources().getStringArray(R.array.djmix_drum_array);
        int rowNunm = 2;
        int columnNunm = 6;
        for (int i = 0; i < rowNunm; i++) {
            DrumItem item = new DrumItem();
            for (int j = 0; j < columnNunm; j++) {
                DrumBean bean = new DrumBean();
                bean.name = array[i * columnNunm + j];
                // The type is the flat index as a string, e.g. row 1, column 2 gives index 8 and
                // type "8".
                bean.type = String.valueOf(i * columnNunm + j);
                item.list.add(bean);
            }
            beans.add(item);
        }
        return beans;
    }

    /**
     * Pairs each of 12 names with one of 12 drawables by the same flat index, so the icon order
     * here must match the order of the name array.
     */
    private ArrayList<DJItem> generateDJData(){
        ArrayList<DJItem> beans = new ArrayList<>();
        String[] nameArray = getResources().getStringArray(R.array.djmix_dj_name_array);
        ArrayList<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.sample_horn);
        iconList.add(R.drawable.sample_gong);
        iconList.add(R.drawable.sample_punch);
        iconList.add(R.drawable.sample_gunshot);
        iconList.add(R.drawable.sample_baby_scratch);
        iconList.add(R.drawable.sample_yo_dj);
        iconList.add(R.drawable.sample_break);
        iconList.add(R.drawable.sample_attack);
        iconList.add(R.drawable.sample_dj);
        iconList.add(R.drawable.sample_let_go);
        iconList.add(R.drawable.sample_oh_yeah);
        iconList.add(R.drawable.sample_hard_stab);
        for(int i=0;i<iconList.size();i++){
            NLog.d(TAG, "generateDJData icon res = "+String.valueOf(iconList.get(i)));
        }

        //2 * 6
        int rowNunm = 2;
        int columnNunm = 6;
        // Example: i=1, j=0 gives index 6, which is the seventh name and the seventh icon,
        // sample_break.
        for (int i = 0; i < rowNunm; i++) {
            DJItem item = new DJItem();
            for (int j = 0; j < columnNunm; j++) {
                DJBean bean = new DJBean();
                bean.djTypeName = nameArray[i * columnNunm + j];
                // The index reaches 11, so the icon list must keep at least 12 entries.
                bean.iconBgRes = iconList.get(i * columnNunm + j);
                item.list.add(bean);
            }
            beans.add(item);
        }
        return beans;
    }


    /**
     * Runs after the DialogFragment has attached the view to the dialog, so the window can be
     * sized here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /*prepare view*/
        Window window = getDialog().getWindow();
        window.getAttributes();
        // Window is 95% of each screen dimension, rounded; e.g. a width of 1080 gives 1026.
        window.setLayout(Math.round(SystemUtility.getScreenWidth() * 0.95f), Math.round(SystemUtility.getScreenHeight() * 0.95f));
        // Replaces the default dialog background with the app's colour.
        window.setBackgroundDrawableResource(R.color.djmix_opration_bg);
    }


    /**
     * One DJ pad: its label text and the drawable shown as its background.
     */
    class DJBean implements Serializable{
        public String djTypeName;
        public String djVoiceRes;//TODO voice
        public int iconBgRes;
    }
    /**
     * One list row; generateDJData fills it with six beans, and DJItemView reads indexes 0 to 5,
     * so a shorter list throws IndexOutOfBoundsException.
     */
    class DJItem implements Serializable{
        public ArrayList<DJBean> list;
        public DJItem(){
            list = new ArrayList<>();
        }
    }
    /**
     * bindingView caches the six icon and six label views of a row; bindingData fills them and
     * wires clicks for one DJItem.
     */
    class DJItemView extends ABaseAdapter.AbstractItemView<DJItem>{
        private ImageView iv1;
        private ImageView iv2;
        private ImageView iv3;
        private ImageView iv4;
        private ImageView iv5;
        private ImageView iv6;

        private TextView tv1;
        private TextView tv2;
        private TextView tv3;
        private TextView tv4;
        private TextView tv5;
        private TextView tv6;
        @Override
        public int inflateViewId() {
            return R.layout.item_djmix_dj;
        }

        @Override
        public void bindingView(View convertView) {
            // The item_djmix_dj layout must contain ids iv1 to iv6 and tv1 to tv6, or findViewById
            // returns null and bindingData fails.
            iv1 = (ImageView )convertView.findViewById(R.id.iv1);
            iv2 = (ImageView )convertView.findViewById(R.id.iv2);
            iv3 = (ImageView )convertView.findViewById(R.id.iv3);
            iv4 = (ImageView )convertView.findViewById(R.id.iv4);
            iv5 = (ImageView )convertView.findViewById(R.id.iv5);
            iv6 = (ImageView )convertView.findViewById(R.id.iv6);

            tv1 = (TextView)convertView.findViewById(R.id.tv1);
            tv2 = (TextView)convertView.findViewById(R.id.tv2);
            tv3 = (TextView)convertView.findViewById(R.id.tv3);
            tv4 = (TextView)convertView.findViewById(R.id.tv4);
            tv5 = (TextView)convertView.findViewById(R.id.tv5);
            tv6 = (TextView)convertView.findViewById(R.id.tv6);
        }

        @Override
        public void bindingData(View convertView, DJItem data) {
            // Set as background, so the drawable stretches to the cell's bounds.
            iv1.setBackgroundResource(data.list.get(0).iconBgRes);
            tv1.setText(data.list.get(0).djTypeName);

            NLog.d(TAG, "icon1 res = "+data.list.get(0).iconBgRes+", icon2 res = "+data.list.get(1).iconBgRes);
            iv2.setBackgroundResource(data.list.get(1).iconBgRes);
            tv2.setText(data.list.get(1).djTypeName);
            iv3.setBackgroundResource(data.list.get(2).iconBgRes);
            tv3.setText(data.list.get(2).djTypeName);
            iv4.setBackgroundResource(data.list.get(3).iconBgRes);
            tv4.setText(data.list.get(3).djTypeName);
            iv5.setBackgroundResource(data.list.get(4).iconBgRes);
            tv5.setText(data.list.get(4).djTypeName);
            iv6.setBackgroundResource(data.list.get(5).iconBgRes);
            tv6.setText(data.list.get(5).djTypeName);

            // The tag carries the bean so the shared listener knows which pad was clicked.
            iv1.setTag(data.list.get(0));
            iv1.setOnClickListener(onClickListener);
            iv2.setTag(data.list.get(1));
            iv2.setOnClickListener(onClickListener);
            iv3.setTag(data.list.get(2));
            iv3.setOnClickListener(onClickListener);
            iv4.setTag(data.list.get(3));
            iv4.setOnClickListener(onClickListener);
            iv5.setTag(data.list.get(4));
            iv5.setOnClickListener(onClickListener);
            iv6.setTag(data.list.get(5));
            iv6.setOnClickListener(onClickListener);
        }
        /**
         * Shared by all six cells of the row; it flips the view's selected state on each click and
         * reads the bean from the tag.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection lives on the view, not on the bean.
                v.setSelected(!v.isSelected());
                DJBean bean = (DJBean)v.getTag();
                //TODO play dj melody
                NLog.d(TAG, "DJ onClickListener bean = "+bean);
            }
        };
    }


    /**
     * Supplies a DJItemView for each row through newItemView.
     */
    class DJAdapter extends ABaseAdapter<DJItem>{

        public DJAdapter(ArrayList<DJItem> datas, Activity context) {
            super(datas, context);
        }

        @Override
        protected AbstractItemView<DJItem> newItemView() {
            return new DJItemView();
        }
    }




    /**
     * One drum pad: type is its flat index as a string, and name is its label.
     */
    class DrumBean implements Serializable{
        public String type;
        public String name;

        @Override
        public String toString() {
            return "DrumBean{" +
                    "type='" + type + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
    /**
     * One drum row of six pads; DrumItemView reads indexes 0 to 5.
     */
    class DrumItem implements Serializable{
        public ArrayList<DrumBean> list;
        public DrumItem(){
            list = new ArrayList<>();
        }
    }

    /**
     * Text-only variant of the row view; the layout item_djmix_durm must contain tv1 to tv6.
     */
    class DrumItemView extends ABaseAdapter.AbstractItemView<DrumItem>{
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;
        private TextView tv4;
        private TextView tv5;
        private TextView tv6;
        @Override
        public int inflateViewId() {
            return R.layout.item_djmix_durm;
        }

        @Override
        public void bindingView(View convertView) {

            tv1 = (TextView)convertView.findViewById(R.id.tv1);
            tv2 = (TextView)convertView.findViewById(R.id.tv2);
            tv3 = (TextView)convertView.findViewById(R.id.tv3);
            tv4 = (TextView)convertView.findViewById(R.id.tv4);
            tv5 = (TextView)convertView.findViewById(R.id.tv5);
            tv6 = (TextView)convertView.findViewById(R.id.tv6);
        }

        @Override
        public void bindingData(View convertView, DrumItem data)
        {
            tv1.setText(data.list.get(0).name);
            tv2.setText(data.list.get(1).name);
            tv3.setText(data.list.get(2).name);
            tv4.setText(data.list.get(3).name);
            tv5.setText(data.list.get(4).name);
            tv6.setText(data.list.get(5).name);

            // Tags each cell with its bean for the shared listener.
            tv1.setTag(data.list.get(0));
            tv1.setOnClickListener(onClickListener);
            tv2.setTag(data.list.get(1));
            tv2.setOnClickListener(onClickListener);
            tv3.setTag(data.list.get(2));
            tv3.setOnClickListener(onClickListener);
            tv4.setTag(data.list.get(3));
            tv4.setOnClickListener(onClickListener);
            tv5.setTag(data.list.get(4));
            tv5.setOnClickListener(onClickListener);
            tv6.setTag(data.list.get(5));
            tv6.setOnClickListener(onClickListener);
        }
        /**
         * Reads the DrumBean from the tag and logs it; unlike the DJ listener, it does not change
         * selection.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrumBean bean = (DrumBean)v.getTag();
                //TODO play sound
                NLog.d(TAG, "drump onClickListener bean = "+bean);
            }
        };
    }


    /**
     * Supplies a DrumItemView for each drum row.
     */
    class DrumAdapter extends ABaseAdapter<DrumItem>{

        public DrumAdapter(ArrayList<DrumItem> datas, Activity context) {
            super(datas, context);
        }

        @Override
        protected AbstractItemView<DrumItem> newItemView() {
            return new DrumItemView();
        }
    }




}
