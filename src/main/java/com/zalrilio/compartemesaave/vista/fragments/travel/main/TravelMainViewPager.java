package com.zalrilio.compartemesaave.vista.fragments.travel.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseFragment;

/**
 * Fragmento para poder obtener un slider y aplicar los diferentes fragments.
 */
public class TravelMainViewPager extends BaseFragment {

    //////////////// CLASS ////////////////

    /**
     * Pagina adaptada con los diferentes fragments de la clase (para dentro)
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentStatePagerAdapter calls this only when a page has no live fragment, and may
         * destroy pages that are off screen. Each call must therefore return a new instance.
         */
        @Override
        public BaseFragment getItem(int position) {

            //Definimos el fragment que queremos mostrar
            BaseFragment newFragment = null;

            //Se añade el fragment correspondiente a la posición
            switch (position) {
                // Only positions 0 and 1 are handled; any other position returns null. Raising
                // mNumListFragments needs a new case here and in getPageTitle.
                case 0:
                    newFragment = TravelMainSearchPagerFragment.newInstance();
                    break;

                case 1:
                    newFragment = TravelMainPublishPagerFragment.newInstance();
                    break;
            }
            return newFragment;
        }

        @Override
        public int getCount() {

            //Número total de fragments que va a tener el slider
            return mNumListFragments;
        }

        @SuppressLint("NewApi")
        @Override
        public CharSequence getPageTitle(int position) {

            //Escribimos el título
            String pageTitle = "";

            /**
             * Mostramos el caption del título (slide)
             */
            switch (position) {
                // Unknown positions get an empty title instead of null.
                case 0:
                    pageTitle = "ENCUENTRA";
                    break;

                case 1:
                    pageTitle = "PUBLICA";
                    break;
            }
            return pageTitle;
        }
    }

    //////////////// CLASS VIEWPAGER ////////////////

    //Pagers
    /**
     * Pager para cambiar entre los diferentes fragments
     */
    private ViewPager mPager;
    /**
     * Definiciones de los diferentes fragments que vamos a tener (encuentra y publica)
     */
    private PagerAdapter mPagerAdapter;
    /**
     * Número total de fragments del ViewPager
     */
    private int mNumListFragments = 2;

    /**
     * Crea una nueva instancia del fragmento
     *
     * @return nueva instancia del fragmento
     */
    public static TravelMainViewPager newInstance() {
        // No arguments Bundle is set, so getArguments() on this fragment returns null.
        TravelMainViewPager f = new TravelMainViewPager();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main_fragment_viewpager, container, false);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than
        // directly to the activity.
        FragmentManager fm = getChildFragmentManager();
        mPagerAdapter = new MainPagerAdapter(fm);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(listener);
    }

    /**
     * Se crea un OnPageChangeListener para controlar el curso de scroll del viewPager
     */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
