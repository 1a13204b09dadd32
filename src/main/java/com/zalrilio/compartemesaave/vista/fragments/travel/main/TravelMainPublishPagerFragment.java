/*
 * Runs a form for publishing a train ticket for sale: two city spinners, a departure date picked
 * from a calendar dialog, hour and minute spinners, a passenger count kept between 1 and 3, and a
 * price field. Tapping the send button checks registration and login, then profile completeness,
 * then connectivity, and then validates cities, date and price before asking for confirmation. On
 * confirmation one RowModelBillete is built and passed to InsertarBilleteRemoteBBDD once per
 * counted passenger. The listeners share the fragment's string fields: pickupDataForm fills them
 * before validation, correctPrice normalises the price, and getDataTicket reads them after the
 * dialog answers.
 */
package com.zalrilio.compartemesaave.vista.fragments.travel.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.InsertarBilleteRemoteBBDD;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelBillete;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.base.BaseDialogFragment;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.base.OnDateListener;
import com.zalrilio.compartemesaave.base.OnListenerDialogFragment;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;
import com.zalrilio.compartemesaave.vista.fragments.calendar.CalendarDialogFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.LoginUserDialogFragment;
import com.zalrilio.compartemesaave.vista.fragments.user.ProfileUserFragment;

public class TravelMainPublishPagerFragment extends TravelMain {

    private static final long serialVersionUID = 1L;
    private EditText date_out_edittext_ticket;
    private ImageView change_cities;
    private Spinner spinner_from_ticket;
    private Spinner spinner_to_ticket;
    private Spinner spinner_hour_ticket;
    private Spinner spinner_minutes_ticket;
    private TextView ticket_text;
    private TextView button_send_form_ticket;
    private ImageView passanger_plus;
    private ImageView passanger_minus;
    /**
     * Form values copied from the views by pickupDataForm on each send tap; getDataTicket later
     * rewrites from_date into month/day/year form before building the row.
     */
    private String from_city = "";
    private String to_city = "";
    private String from_date = "";
    private String to_date = "";
    private String hour = "";
    private String mPrice = "";
    private String email = "";
    private String num_ticket;
    /**
     * Passenger count shown in ticket_text; it starts at 1 and the plus/minus listener keeps it
     * between 1 and 3.
     */
    private int num_pax_int = 1;
    /**
     * Sizes in sp for the price field: the smaller one while the field is empty, so the hint
     * shows, and the larger one once the user types.
     */
    private float mHintTextSize = 14;
    private float mRealTextSize = 28;
    /**
     * Application context set in onCreate, used for resources, the connectivity check and shared
     * preferences.
     */
    private Context mContext;
    private EditText price_edittext_ticket;
    private TextView passangers_text_ticket;

    View.OnClickListener onClickListenerChangeCities = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fields take the values the spinners will show after the swap. For example, with
            // "A" selected as origin and "B" as destination, from_city becomes "B". pickupDataForm
            // overwrites both fields again before any validation.
            from_city = spinner_to_ticket.getSelectedItem().toString();
            to_city = spinner_from_ticket.getSelectedItem().toString();

            int position_city_from = spinner_from_ticket.getSelectedItemPosition();
            int position_city_to = spinner_to_ticket.getSelectedItemPosition();

            // Each spinner gets the other's old position, so the two selections trade places.
            spinner_from_ticket.setSelection(position_city_to, true);
            spinner_to_ticket.setSelection(position_city_from, true);

        }
    };

    // Creamos el listener de los botones para sumar o restar billetes
    View.OnClickListener onClickListenerTickets = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Plus stops at 3 and minus stops at 1. For example, at 3 a plus tap leaves 3, and at
            // 1 a minus tap leaves 1.
            switch(v.getId()){
                case R.id.passanger_plus_ticket:
                    if( num_pax_int < 3 ){
                        num_pax_int++;
                    }
                    break;
                case R.id.passanger_minus_ticket:
                    if( num_pax_int > 1 ){
                        num_pax_int--;
                    }
                    break;
            }
            // The label is refreshed on every tap, even when the count did not change. Its text is
            // what pickupDataForm later reads as num_ticket.
            ticket_text.setText( Integer.toString(num_pax_int));
        }
    };

    // Creamos el listener para el botón de publicar el billete
    View.OnClickListener onClickListener = new View.OnClickListener() {

        // Answer to the incomplete-profile dialog. On positive it replaces the main container with
        // ProfileUserFragment and records it as BaseActivity.mCurrentFragment. The transaction is
        // pushed under "profile", so back navigation returns to this form.
        private OnListenerDialogFragment onListenerProfileFragment = new OnListenerDialogFragment() {
            private static final long serialVersionUID = 1L;

            @Override
            public void onDialogFragmentResult(boolean isPositive) {
                if( isPositive ){
                    BaseFragment newFragment = ProfileUserFragment.newInstance(MainActivity.mStackLevel);
                    BaseActivity.mCurrentFragment = newFragment;
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.addToBackStack("profile");
                    ft.replace(R.id.container_fragmentcontainer, newFragment).commit();
                    Toast.makeText(getActivity(), "Completa tu perfil", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Answer to the publish confirmation. On positive it builds one row from the fields
        // captured at send time and registers it num_ticket times. For example, a passenger label
        // of "2" gives two registrar calls with the same row object.
        private OnListenerDialogFragment onListenerDialogFragment = new OnListenerDialogFragment() {
            private static final long serialVersionUID = 1L;

            @Override
            public void onDialogFragmentResult(boolean isPositive) {
                if(isPositive){
                    RowModelBillete rowFrom = getDataTicket();

                    for( int i = 0; i < Integer.parseInt(num_ticket); i++ ){
                        insertTicket(rowFrom);
                    }

                }
            }
        };

        @Override
        public void onClick(View v) {

            // Gates run in this order. A user not registered or not logged in gets the login
            // dialog. An incomplete profile gets the profile dialog. Only after both checks pass
            // is the form read and validated.
            if( Utils.usuarioRegistrado(getActivity()) && Utils.usuarioLogueado(getActivity()) ) {

                if (Utils.checkPerfilCompleto(getActivity())) {

                    // Must run before the checks below, because they read the fields it fills.
                    pickupDataForm();

                    if (Utils.comprobarConectividad(mContext)) {
                        // Rejects either city equal to the first entry of the inherited cities
                        // array, and any trip whose origin and destination match ignoring case.
                        if (!from_city.equalsIgnoreCase(cities[0]) && !to_city.equalsIgnoreCase(cities[0]) && !from_city.equalsIgnoreCase(to_city)) {
                            // The date is only set through the calendar listener, so an empty text
                            // means no date was chosen.
                            if (!from_date.equalsIgnoreCase("")) {
                                // correctPrice shows its own toast when it fails, so there is no
                                // else branch here. On success it has already rewritten mPrice.
                                if (correctPrice(mPrice)) {
                                    BaseDialogFragment dialogFragment;

                                    dialogFragment = BaseDialogFragment.newInstance("Venta de Billete",
                                            "¿Quiere publicar la venta de este billete?",
                                            1, onListenerDialogFragment);

                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();

                                    ft.commitAllowingStateLoss();
                                    // The confirmation dialog's answer arrives in
                                    // onListenerDialogFragment.
                                    dialogFragment.show(fm, "dialog_fragment");
                                }
                            } else {
                                Toast.makeText(getActivity(), "Comprueba las fechas de tu viaje", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(getActivity(), "Comprueba las ciudades de tu viaje", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    BaseDialogFragment dialogFragment;

                    // Title and message come from string resources; the answer goes to
                    // onListenerProfileFragment.
                    dialogFragment = BaseDialogFragment.newInstance(
                            mContext.getResources().getString(R.string.check_profile_title),
                            mContext.getResources().getString(R.string.check_profile_messege),
                            1, onListenerProfileFragment);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    ft.commitAllowingStateLoss();
                    dialogFragment.show(fm, "dialog_fragment");

                }
            }else{
                // Login dialog shown under the tag "login", with the arguments "login", -1 and
                // null.
                LoginUserDialogFragment newFragment = LoginUserDialogFragment.newInstance("login", -1, null);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.commitAllowingStateLoss();
                newFragment.show(fm, "login");
            }
        }

        // Checks the price in two stages. An empty text fails with error_price_one. Text that
        // Double.parseDouble rejects fails with error_price_two, for example "12,5". Otherwise
        // mPrice is replaced by its double form, so "12" becomes "12.0", and the method returns
        // true.
        private boolean correctPrice(String price) {
            boolean correctPriceOne = false;
            boolean correctPriceTwo = false;

            // matches("") is true only for the empty string, so a price of only spaces passes this
            // stage and then fails the parse.
            if(price.matches("")) {
                Toast.makeText(getActivity(), mContext.getResources().
                        getString(R.string.error_price_one), Toast.LENGTH_SHORT).show();
            }else { correctPriceOne = true; }

            if(correctPriceOne) {
                try {
                    double d = Double.parseDouble(price);
                    // Side effect on the field: getDataTicket sends this normalised text, not what
                    // the user typed.
                    mPrice = Double.toString(d);
                    correctPriceTwo = true;
                } catch (NumberFormatException nfe) {
                    Toast.makeText(getActivity(), mContext.getResources().
                            getString(R.string.error_price_two), Toast.LENGTH_SHORT).show();
                }
            }
            return correctPriceTwo;
        }

        private void pickupDataForm() {
            from_city = spinner_from_ticket.getSelectedItem().toString();
            to_city = spinner_to_ticket.getSelectedItem().toString();
            from_date = date_out_edittext_ticket.getText().toString();
            // Joins the two spinner items with a colon. For example, hour item "8" and minute item
            // "30" give "8:30".
            hour = spinner_hour_ticket.getSelectedItem().toString()
                    +":"+spinner_minutes_ticket.getSelectedItem().toString();
            // Read from the passenger label, which the plus/minus listener keeps equal to
            // num_pax_int. The confirmation loop parses it to decide how many inserts to make.
            num_ticket = passangers_text_ticket.getText().toString();
            mPrice = price_edittext_ticket.getText().toString();
            email = Utils.getDataSharedPreferences(
                    mContext, "email");
        }
    };

    /** Creamos el listener para las cajas de texto con fecha que muestra
     * el diálogo del calendario **/
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean touched = false;

            // Only ACTION_UP opens the calendar, so one tap opens one dialog. Returning true then
            // consumes that event for the date field.
            if( event.getAction() == MotionEvent.ACTION_UP ){

                switch( v.getId() ){

                    case R.id.date_out_edittext_ticket:
                        showCalendarDialog(v, Constants.OUT_KEY);
                        touched = true;
                        break;
                }
            }
            return touched;
        }

        // The dialog reports back through onDateListener. The tag is passed along so the answer
        // can be routed, and it also names the fragment, for example "calendar_" plus OUT_KEY.
        private void showCalendarDialog(View v, String tag) {

            DialogFragment newFragment = CalendarDialogFragment.newInstance(
                    onDateListener, tag);
            newFragment.show(getActivity().getSupportFragmentManager(), "calendar_" + tag);
        }
    };

    /** Cuando se haya seleccionado una nueva fecha, el calendario lanza este
     * listener para configurar la caja de texto que indique la fecha seleccionada **/
    private OnDateListener onDateListener = new OnDateListener() {
        // Only the OUT_KEY origin updates a field; dates from any other origin are ignored here.
        @Override
        public void onDateSelected(String date, String origin) {

            // Configuramos la caja de texto correspondiente
            if( origin.equalsIgnoreCase(Constants.OUT_KEY) ){
                date_out_edittext_ticket.setText(date);
            }

        }
    };

    TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Switches between the two sizes above, depending on whether the price field is empty.
            if (s.length() == 0) {
                price_edittext_ticket.setTextSize(TypedValue.COMPLEX_UNIT_SP, mHintTextSize);
            } else {
                price_edittext_ticket.setTextSize(TypedValue.COMPLEX_UNIT_SP, mRealTextSize);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Factory with an empty argument bundle.
     */
    public static TravelMainPublishPagerFragment newInstance(){
        TravelMainPublishPagerFragment f = new TravelMainPublishPagerFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;

    }
    public interface OnConsultasListener{
        void onConsultaFinish(boolean positive, RowModelViaje row);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Taken before super.onCreate, which needs the fragment already attached to its activity.
        // The application context, not the activity, is kept.
        this.mContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.travel_main_publish_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Must run first, because both filling calls below use spinner fields that it assigns.
        configureViews();

        // Fills the origin and destination spinners, which onClick and the swap listener read.
        fillingCitySpinners(spinner_from_ticket, spinner_to_ticket);
        fillingTripOptionsSpinners();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Looks up each form view through the activity and attaches the listeners: touch on the date
     * field, click on the swap icon and the send button, and the text watcher on the price.
     */
    private void configureViews() {

        this.date_out_edittext_ticket = (EditText) getActivity().findViewById(R.id.date_out_edittext_ticket);
        this.date_out_edittext_ticket.setOnTouchListener(this.onTouchListener);

       this.change_cities = (ImageView) getActivity().findViewById(R.id.change_cities_ticket);
        this.change_cities.setOnClickListener(this.onClickListenerChangeCities);

        this.spinner_from_ticket = (Spinner) getActivity().findViewById(R.id.from_spinner_ticket);
        this.spinner_to_ticket = (Spinner) getActivity().findViewById(R.id.to_spinner_ticket);
        this.spinner_hour_ticket = (Spinner) getActivity().findViewById(R.id.hour_spinner_ticket);
        this.spinner_minutes_ticket = (Spinner) getActivity().findViewById(R.id.minutes_spinner_ticket);

        this.price_edittext_ticket = (EditText) getActivity().findViewById(R.id.price_edittext_ticket);
        this.price_edittext_ticket.addTextChangedListener(tw);

        // Same id as ticket_text, so both fields refer to one view. The count listener writes
        // through ticket_text and pickupDataForm reads through this field.
        this.passangers_text_ticket = (TextView) getActivity().findViewById(R.id.passanger_text_ticket);

        this.button_send_form_ticket = (TextView) getActivity().findViewById(R.id.button_send_form_ticket);
        this.button_send_form_ticket.setOnClickListener(this.onClickListener);
    }

    /**
     * Loads the hour and minute string arrays into the spinners with the shared spinner_item
     * layout. It then shows the current passenger count, "1" on first display, and wires the plus
     * and minus icons to the count listener.
     */
    private void fillingTripOptionsSpinners() {
        String[] hours = getActivity().getResources().getStringArray(R.array.hours_array_ticket);
        String[] minutes = getActivity().getResources().getStringArray(R.array.minutes_array_ticket);

        ArrayAdapter<String> adapterHours = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, hours);
        ArrayAdapter<String> adapterMinutes = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, minutes);

        this.spinner_hour_ticket.setAdapter(adapterHours);
        this.spinner_minutes_ticket.setAdapter(adapterMinutes);

        this.ticket_text = (TextView) getActivity().findViewById(R.id.passanger_text_ticket);
        this.ticket_text.setText(Integer.toString(num_pax_int));

        this.passanger_plus = (ImageView) getActivity().findViewById(R.id.passanger_plus_ticket);
        this.passanger_minus = (ImageView) getActivity().findViewById(R.id.passanger_minus_ticket);

        this.passanger_plus.setOnClickListener(this.onClickListenerTickets);
        this.passanger_minus.setOnClickListener(this.onClickListenerTickets);
    }

    private void insertTicket(RowModelBillete row) {

        // Each call registers one ticket row through the activity.
        InsertarBilleteRemoteBBDD.registrarBillete(getActivity(), row);
    }

    private RowModelBillete getDataTicket() {

        // Converts the date in place, so from_date holds the month/day/year form until the next
        // send tap captures the raw text again.
        if( this.from_date != null && !this.from_date.equalsIgnoreCase("")){
            this.from_date = parsearFormatoFecha(this.from_date);
        }
        if( this.to_date != null && !this.to_date.equalsIgnoreCase("") ){
            this.to_date = parsearFormatoFecha(this.to_date);
        }

        RowModelBillete row = new RowModelBillete();
        row.setOut(this.from_city);
        row.setIn(this.to_city);
        row.setOutDate(this.from_date);
        row.setHour(this.hour);
        row.setPrice(this.mPrice);
        // Email read fresh from shared preferences under "email" rather than from the field filled
        // in pickupDataForm.
        row.setEmail(Utils.getDataSharedPreferences(this.mContext, "email"));

        return row;
    }

    // Convierte "dia-mes-año" en "mes/dia/año", con el mes como número
    private String parsearFormatoFecha(String fecha)
    {
        // Splits on "-" into at most three parts: day, month text and year.
        String dateSeparate[] = fecha.split("-",3);
        String mes = "";

        // Case-insensitive lookup of the month text in Constants.months, giving its 1-based index.
        // For example, a month matching Constants.months[2] gives "3". With no match, mes stays
        // empty.
        for( int i = 0, size = Constants.months.length; i < size; i++ ){
            if( dateSeparate[1].equalsIgnoreCase(Constants.months[i]) ){
                mes = Integer.toString(i+1);
                break;
            }
        }

        // Builds month/day/year, so "d-M-y" with M matching Constants.months[2] becomes "3/d/y".
        return mes + "/" + dateSeparate[0] + "/" + dateSeparate[2];
    }

}
