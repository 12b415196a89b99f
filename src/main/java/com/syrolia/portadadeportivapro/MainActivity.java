/*
 * Shows five swipeable pages, each loading a remote image whose address getUrl builds from the
 * current date and a per-page name string. onCreate links one action-bar tab per page to the
 * ViewPager in both directions: a swipe selects the matching tab, and selecting a tab moves the
 * pager and records the index in position_fragment. The share menu item reads that index to
 * rebuild the same page's address. Each page fragment starts a CarregarPortada task that fetches
 * and decodes the image off the UI thread and then fills that page's views. onCreate also counts
 * launches in shared preferences to decide when to ask for a store rating.
 */
package com.syrolia.portadadeportivapro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Index of the selected tab. Only onTabSelected writes it and the share action reads it; it
     * starts at 0, the first tab.
     */
    int position_fragment;
    SharedPreferences sharedPreferences;
    /**
     * Launch count as read before this launch's increment. The dialog's negative button reads it
     * again later.
     */
    int rate;
    String url_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // These Window calls exist only from Lollipop on, so older versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#D32F2F"));
        }

        rateApplication();

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F44336")));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#F44336")));

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Keeps the selected tab in step when the user swipes between pages instead of tapping a
        // tab.
        mViewPager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        actionBar.setSelectedNavigationItem(position);
                    }
                }
        );

        // Tabs are added in adapter order, so a tab's position equals its page index, which
        // onTabSelected relies on.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mSectionsPagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the three items handled here. Any other id is passed to the superclass,
        // and its result is returned.
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_info) {
            startActivity(new Intent(getApplicationContext(), Information.class));
        } else if (id == R.id.action_mail) {
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.setType("message/rfc822");
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sugerencia, Duda, Fallo");
            mailIntent.putExtra(Intent.EXTRA_TEXT, "");
            // createChooser lets the user pick a mail app. When no activity can take the intent, a
            // toast is shown instead of letting the exception escape.
            try {
                startActivity(Intent.createChooser(mailIntent, "Enviar mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, "No hay cliente mail instalado", Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == R.id.action_share) {
            // The cases must match SectionsPagerAdapter.getItem so the shared address points to
            // the visible page. There is no default case, so an index outside 0–4 leaves url_share
            // as it was, which is null before the first share.
            switch (position_fragment){
                case 0: {
                    url_share = getString(R.string.mundodeportivo);
                    break;
                }
                case 1: {
                    url_share = getString(R.string.as);
                    break;
                }case 2: {
                    url_share = getString(R.string.sport);
                    break;
                }
                case 3: {
                    url_share = getString(R.string.marca);
                    break;
                }case 4: {
                    url_share = getString(R.string.superdeporte);
                    break;
                }
            }
            // The date is recomputed at share time, using the same before-10:00 rule as the loaded
            // page.
            String url = getUrl(url_share);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
        position_fragment = tab.getPosition();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * Builds the image address for nom from the current date, with month and day zero-padded to
     * two digits.
     */
    public String getUrl(String nom) {
        Calendar c = Calendar.getInstance();
        int any = c.get(Calendar.YEAR);
        int mes;
        int intDay = c.get(Calendar.DAY_OF_MONTH);
        String day;
        String month;
        int intHour = c.get(Calendar.HOUR_OF_DAY);

        // Calendar.MONTH is zero-based, so adding 1 gives 1–12.
        mes = c.get(Calendar.MONTH) + 1;

        // Before 10:00 the previous day's cover is used
        if (intHour >= 0 && intHour < 10){
            // Going back from day 1 moves to the last day of the previous month. mes is
            // decremented first, so each case is the previous month's number, and 0 means December
            // of the previous year. Example: 08:00 on 1 March 2024 gives mes 2, and 2024 is a leap
            // year, so the date becomes 2024/02/29. At 09:00 on 1 January 2025, mes becomes 12,
            // any becomes 2024 and the day becomes 31.
            if (--intDay == 0){
                switch (--mes){
                    case 0: mes = 12; any--; intDay = 31; break;
                    case 1: case 3: intDay = 31; break;
                    // Gregorian leap-year rule: 1900 gives 28 days, while 2000 and 2024 give 29.
                    case 2: intDay = (any % 4 == 0 && (any % 100 != 0 || any % 400 == 0)) ? 29 : 28; break;
                    case 4: case 6: case 9: case 11: intDay = 30; break;
                    case 5: intDay = 31; break;
                    case 7: case 8: intDay = 31; break;
                    case 10: intDay = 31; break;
                    case 12: intDay = 31; break;
                    }
                }
            }

        // Example: 12:00 on 5 January 2025 gives month "01" and day "05".
        month = String.valueOf(mes);
        if (mes < 10) month = "0" + month;
        day = String.valueOf(intDay);
        if (intDay < 10) day = "0" + day;
        return "http://img.kiosko.net/" + any + "/" + month + "/" + day + "/es/" + nom + ".750.jpg";
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * when a page's fragment does not exist yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0–4, and each one creates a Fragment_Diari that differs
            // only in its "nom" argument.
            Fragment fragment = null;
            Bundle args = new Bundle();
            String nom = "";
            switch (position){
                case 0: {
                    fragment = new Fragment_Diari();
                    nom = getString(R.string.mundodeportivo);
                    break;
                }
                case 1: {
                    fragment = new Fragment_Diari();
                    nom = getString(R.string.as);
                    break;
                }
                case 2: {
                    fragment = new Fragment_Diari();
                    nom = getString(R.string.sport);
                    break;
                }
                case 3:{
                    fragment = new Fragment_Diari();
                    nom = getString(R.string.marca);
                    break;
                }
                case 4: {
                    fragment = new Fragment_Diari();
                    nom = getString(R.string.superdeporte);
                    break;
                }
            }
            // Passing the name through arguments means the fragment can still read it when the
            // system recreates the fragment from saved state.
            args.putString("nom", nom);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem, getPageTitle and the share switch.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are uppercased using the device locale. A position outside 0–4 returns null.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
                case 3:
                    return getString(R.string.title_section4).toUpperCase(l);
                case 4:
                    return getString(R.string.title_section5).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * Static, so the framework can recreate it without an enclosing activity instance.
     */
    public static class Fragment_Diari extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            // Set by SectionsPagerAdapter.getItem before the fragment is attached.
            String nom = getArguments().getString("nom");

            MainActivity father = new MainActivity();
            String url = father.getUrl(nom);

            // CarregarPortada is an inner class, so it needs an enclosing MainActivity, here
            // father. It looks up its views inside rootView, so the result lands in this page's
            // layout.
            father.new CarregarPortada(url, rootView).execute();

            return rootView;
        }
    }

    /**
     * Downloads one image and shows it in the views of one page. execute() is called with no
     * arguments, so the address comes from the constructor.
     */
    public class CarregarPortada extends AsyncTask<String, Void, Bitmap> {
        SubsamplingScaleImageView imageView;
        TextView tv;
        String url;
        ProgressBar pb;

        /**
         * The given view must contain image_background, textView and pb, because every callback
         * uses all three.
         */
        public CarregarPortada(String url, View v) {
            this.imageView = v.findViewById(R.id.image_background);
            this.tv = v.findViewById(R.id.textView);
            this.pb = v.findViewById(R.id.pb);
            this.url = url;
        }

        /**
         * Runs on the UI thread before doInBackground and shows the loading text and the progress
         * bar.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.tv.setText("Cargando");
            this.pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                InputStream is = (InputStream) this.fetch(this.url);
                // BitmapFactory.decodeStream returns null when the data cannot be decoded as an
                // image.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any fetch or decode failure yields null, which onPostExecute shows as a message in
            // place of the image while still clearing the loading state.
            return bitmap;
        }

        private Object fetch(String address) throws MalformedURLException, IOException {
            // Opens the address and returns its content object, which the caller casts to an
            // InputStream.
            return new URL(address).getContent();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            this.tv.setText("");
            this.pb.setVisibility(View.INVISIBLE);
            if (result != null) {
                this.imageView.setImage(ImageSource.bitmap(result));
            } else {
                this.tv.setText("No se ha podido cargar la portada");
            }
        }
    }

    /**
     * Counts launches under "puntuar" and shows the rating dialog when the count read before this
     * launch's increment is 5 or 6. The positive button writes nothing, so from 5 the next launch
     * reads 6 and asks again.
     */
    public void rateApplication() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        rate = sharedPreferences.getInt("puntuar", 0);
        sharedPreferences.edit().putInt("puntuar", (rate + 1)).apply();
        if (rate == 5 || rate == 6) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.puntuarTitol))
                    .setMessage(getString(R.string.puntuarMissatge))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.syrolia.portadadeportivapro"));
                            startActivity(i);
                        }
                    })
                    .setNeutralButton(getString(R.string.mesTard), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Resets the count to 0, so later launches read 0 through 5 and the
                            // prompt returns on the sixth.
                            sharedPreferences.edit().putInt("puntuar", 0).apply();
                        }
                    })
                    .setNegativeButton(getString(R.string.nunca), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // From 5 this stores 7, and from 6 it stores 8, skipping past both
                            // trigger values. After that the count only grows, so the prompt does
                            // not appear again.
                            sharedPreferences.edit().putInt("puntuar", rate + 2).apply();
                        }
                    })
                    .show();
        }
    }
}
