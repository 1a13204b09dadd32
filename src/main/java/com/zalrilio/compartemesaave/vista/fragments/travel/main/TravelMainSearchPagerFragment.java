package com.zalrilio.compartemesaave.vista.fragments.travel.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.apis.travel.compartemesatren.model.RowModelViaje;
import com.zalrilio.compartemesaave.base.BaseActivity;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.base.OnDateListener;
import com.zalrilio.compartemesaave.modelo.commons.Constants;
import com.zalrilio.compartemesaave.modelo.commons.Utils;
import com.zalrilio.compartemesaave.modelo.commons.UtilsDate;
import com.zalrilio.compartemesaave.vista.fragments.calendar.CalendarDialogFragment;
import com.zalrilio.compartemesaave.vista.fragments.travel.resultado.ResultViewPager;
import com.zalrilio.compartemesaave.vista.fragments.user.LoginUserDialogFragment;

import java.io.Serializable;

/**
 * Fragmento de la pantalla principal para localizar viajes
 */

public class TravelMainSearchPagerFragment extends TravelMain implements Serializable {

    /**
     * Required because the class implements Serializable. The anonymous login listener below
     * captures this fragment, so serializing that listener also serializes this instance.
     */
    private static final long serialVersionUID = 6808252738767219748L;

    //Context
    /**
     * Objeto con el contexto
     */
    private Context mContext;

    //Spinners
    /**
     * Spinner de la ciudad se salida
     */
    private Spinner spinner_from;
    /**
     * Spinner de la ciudad de llegada
     */
    private Spinner spinner_to;

    //TextView´s
    /**
     * TextView para elegir el número de pasajeros del formulario
     */
    private TextView passangers_text;

    //EditTexts
    /**
     * EditText para la fecha de salida
     */
    private EditText date_out_edittext;
    /**
     * EditText para la fecha de llegada
     */
    private EditText date_in_edittext;

    //Listener for date in
    /**
     * Asignar en el listener (onCheckedChangeListener) si hay o no fecha de vuelta
     */
    private CompoundButton checkedReturn;

    //Button
    /**
     * Boton de la primera pantalla del formulario
     * <br>Acci&oacute;n: enviar datos del formulario y pasar a la siguiente pantalla
     */
    private TextView button_send_form;

    //ImageView´s
    /**
     * Bot&oacute;n para cambiar las ciudades
     */
    private ImageView change_cities;
    /**
     * Bot&oacute;n para subir el n&uacute;mero de pasajeros
     */
    private ImageView passanger_plus;
    /**
     * Bot&oacute;n para bajar el n&uacute;mero de pasajeros
     */
    private ImageView passanger_minus;

    //Datos temporales (form)
    /**
     * Posici&oacute;n del spinner de la ciudad de salida
     */
    private int positionFrom;
    /**
     * Posici&oacute;n del spinner de la ciudad de llegada
     */
    private int positionTo;
    /**
     * Estructura de datos con la ciudad y la fecha de salida
     */
    private RowModelViaje mRowViaje;
    /**
     * Estructura de datos con la ciudad y la fecha de regreso
     */
    private RowModelViaje mRowViajeReturn;
    /**
     * String para guardar la ciudad de salida
     */
    private String from_city = "";
    /**
     * String para guardar la ciudad de llegada
     */
    private String to_city = "";
    /**
     * String para guardar la fecha de salida
     */
    private String from_date = "";
    /**
     * String para guardar la fecha de regreso
     */
    private String to_date = "";
    /**
     * String para guardar la hora de salida
     */
    private String hour;
    /**
     * String para guardar el número de pasajeros
     */
    private String num_pax;
    /**
     * Variable para guardar el n&uacute;mero de pasajeros como n&uacute;mero entero
     */
    private int num_pax_int = 1;

    /**
     * Variable para posteriormente indicar si es de ida o de ida y vuelta. Por defecto, se considera la
     * primera opción.
     */
    private boolean oneWay = true;

    /**
     * Crea una nueva instancia del fragmento con argumentos vac&iacute;os
     *
     * @return nueva instancia del fragmento
     */
    public static TravelMainSearchPagerFragment newInstance() {
        // An empty Bundle is attached so getArguments() on this fragment returns a Bundle rather
        // than null.
        TravelMainSearchPagerFragment f = new TravelMainSearchPagerFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept for the connectivity, login and shared-preference helpers that the click handlers
        // call after creation.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.travel_main_search_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        configureViews();
        // configureViews must run first because it assigns spinner_from and spinner_to. Otherwise
        // both would still be null when passed here.
        fillingCitySpinners(spinner_from, spinner_to);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Configuración de la vista; obtiene las vistas del formulario y asigna sus listeners.
     */
    private void configureViews() {

        //set spinners
        spinner_from = (Spinner) getActivity().findViewById(R.id.from_spinner);
        spinner_to = (Spinner) getActivity().findViewById(R.id.to_spinner);
        passangers_text = (TextView) getActivity().findViewById(R.id.passanger_text);

        //set edittext dates
        date_out_edittext = (EditText) getActivity().findViewById(R.id.date_out_edittext);
        date_out_edittext.setOnTouchListener(onTouchListener);
        date_in_edittext = (EditText) getActivity().findViewById(R.id.date_in_edittext);
        date_in_edittext.setOnTouchListener(onTouchListener);
        checkedReturn = (CompoundButton) getActivity().findViewById(R.id.date_in_checked);
        checkedReturn.setOnCheckedChangeListener(onCheckedChangeListener);

        //cambiar ciudades
        change_cities = (ImageView) getActivity().findViewById(R.id.change_cities);
        change_cities.setOnClickListener(onClickListenerChangeCities);

        //añadir o restar pasajeros (mínimo 1, máximo 3)
        passanger_plus = (ImageView) getActivity().findViewById(R.id.passanger_plus);
        passanger_minus = (ImageView) getActivity().findViewById(R.id.passanger_minus);
        passanger_plus.setOnClickListener(onClickListenerPassangers);
        passanger_minus.setOnClickListener(onClickListenerPassangers);
        // Shows the starting count of 1. The submit handler reads the passenger count back from
        // this text, so the text must always match num_pax_int.
        passangers_text.setText(Integer.toString(num_pax_int));

        //boton enviar datos del formulario
        button_send_form = (TextView) getActivity().findViewById(R.id.button_send_form);
        button_send_form.setOnClickListener(onClickListener);
    }

    /**
     * Define un objeto View.OnClickListener para el switcher cambiar ciudades, intercambiando sus
     * posiciones.
     */
    View.OnClickListener onClickListenerChangeCities = new View.OnClickListener() {
        public void onClick(View v) {

            //cambio de ciudades en el spinner
            from_city = spinner_to.getSelectedItem().toString();
            to_city = spinner_from.getSelectedItem().toString();
            int position_city_from = spinner_from.getSelectedItemPosition();
            int position_city_to = spinner_to.getSelectedItemPosition();
            // Both positions are read before either setSelection call, because moving one spinner
            // first would lose its original position. Passing true animates the change.
            spinner_from.setSelection(position_city_to, true);
            spinner_to.setSelection(position_city_from, true);
        }
    };

    /**
     * Accion para añadir (imageView.plus) o quitar (imageView.minus) pasajeros
     * a través de los botones - de la interfaz.
     * <p>Nu&acute;mero m&acute;ximo: 3 pasajeros.</p>
     * <p>Tambi&eacute;n se actualiza el layout que muestra el n&uacute;mero de pasajeros.</p>
     */
    View.OnClickListener onClickListenerPassangers = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.passanger_plus:
                    // The count stays within 1..3. A press beyond either bound leaves it unchanged
                    // but still rewrites the text.
                    if (num_pax_int < 3) num_pax_int++;
                    break;

                case R.id.passanger_minus:
                    if (num_pax_int > 1) num_pax_int--;
                    break;
            }
            passangers_text.setText(Integer.toString(num_pax_int));
        }
    };

    /**
     * OnCheckedChangeListener para la selección de si el viaje será de ida o ida y vuelta. No
     * se dara por hecho hasta pulsar el bot&oacute;n &#34;Buscar&#34; o enviar formulario.
     *
     * <br>
     * <br> Se define una variable booleana (oneWay) con la opción elegida.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                date_in_edittext.setVisibility(View.VISIBLE);
                oneWay = false;
            } else {
                // Unchecking clears both the stored and the shown return date. Without this, a
                // leftover return date would still make the next search a round trip.
                date_in_edittext.setVisibility(View.INVISIBLE);
                oneWay = true;
                to_date = "";
                date_in_edittext.setText("");
            }
        }
    };

    /**
     * Define un objeto View.OnTouchListener para abrir el calendario desde el formulario,
     * cambiando simplemente el TAG que se utiliza (Constants.OUT_KEY o Constants.IN_KEY).
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only ACTION_UP on one of the two date fields opens the calendar and consumes the
            // event, so the EditText does not handle that touch itself. Other actions and views
            // return false.
            if (event.getAction() == MotionEvent.ACTION_UP)
                switch (v.getId()) {
                    case R.id.date_out_edittext:
                        showCalendarDialog(v, Constants.OUT_KEY);
                        return true;

                    case R.id.date_in_edittext:
                        showCalendarDialog(v, Constants.IN_KEY);
                        return true;
                }
            return false;
        }

        private void showCalendarDialog(View v, String tag) {
            DialogFragment newFragment = CalendarDialogFragment.newInstance(onDateListener, tag);
            // The key becomes part of the dialog's fragment tag, for example "calendar_" +
            // Constants.OUT_KEY. It is also passed back in onDateSelected to choose which field
            // receives the date.
            newFragment.show(getActivity().getSupportFragmentManager(), "calendar_" + tag);
        }

    };

    /**
     * Asigna el resultado de la fecha seleccionada del calendario, tanto
     * como para la fecha de salida como la fecha de llegada o regreso.
     *
     */
    private OnDateListener onDateListener = new OnDateListener() {

        @Override
        public void onDateSelected(String date, String tag) {

            // Keys are compared ignoring case, and a tag that matches neither key changes nothing.
            // The date is only written to the field; it is read again on submit.
            if (tag.equalsIgnoreCase(Constants.OUT_KEY))
                date_out_edittext.setText(date);

            if (tag.equalsIgnoreCase(Constants.IN_KEY))
                date_in_edittext.setText(date);
        }
    };

    /**
     * Inicia la pantalla de inicio de sesion
     *
     * @param tag identificador para saber si es de ida o de ida y vuelta
     */
    private void iniciarSesion(int tag) {

        FragmentActivity activity = getActivity();
        // The tag (0 one way, 1 round trip) travels with the dialog and comes back through
        // onSkipListener into realizarConsulta.
        LoginUserDialogFragment newFragment = LoginUserDialogFragment.newInstance("login", tag, onIniciarSesionListener);
        FragmentManager fm = activity.getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.commitAllowingStateLoss();

        // Create and show the dialog.
        newFragment.show(fm, "login");
    }

    /**
     * OnClickListener que se asigna al boton de la primera pantalla que envia los datos del formulario
     *
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            positionFrom = spinner_from.getSelectedItemPosition();
            from_city = spinner_from.getSelectedItem()
                    .toString();
            positionTo = spinner_to.getSelectedItemPosition();
            to_city = spinner_to.getSelectedItem()
                    .toString();
            from_date = date_out_edittext.getText().toString();
            to_date = date_in_edittext.getText().toString();
            // Every search uses this fixed hour for both the outbound and the return leg.
            hour = "Cualquier hora";
            num_pax = passangers_text.getText().toString();

            // Without connectivity, the click starts no search and shows no message here.
            if (Utils.comprobarConectividad(mContext)) {

                // A search needs both cities to differ from the entry at cities[0], and the origin
                // to differ from the destination, all compared ignoring case.
                if (!from_city.equalsIgnoreCase(cities[0]) && !to_city.equalsIgnoreCase(cities[0]) && !from_city.equalsIgnoreCase(to_city)) {

                    // A non-empty return date makes the search a round trip (1). Otherwise a
                    // one-way search (0) needs an outbound date and the return option unchecked. A
                    // checked return with no return date, or a missing outbound date, shows the
                    // dates message.
                    if (!from_date.equalsIgnoreCase("") && !to_date.equalsIgnoreCase("")) {

                        // Logged-in users search directly. Others see the login dialog first,
                        // which can continue the same search through onSkipListener.
                        if (Utils.usuarioLogueado(mContext))
                            realizarConsulta(1);
                        else iniciarSesion(1);

                    } else if (!from_date.equalsIgnoreCase("") && oneWay) {

                        if (Utils.usuarioLogueado(mContext))
                            realizarConsulta(0);
                        else iniciarSesion(0);
                    } else
                        Toast.makeText(getActivity(), "Comprueba las fechas de tu viaje", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getActivity(), "Comprueba las ciudades de tu viaje", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Configuración del listener para saber sí se puede iniciar la consulta
     *
     */
    OnIniciarSesionListener onIniciarSesionListener = new OnIniciarSesionListener() {

        // Present because this anonymous listener is serialized, and serializing it also
        // serializes the enclosing fragment.
        private static final long serialVersionUID = 1763020898981237121L;

        @Override
        public void onSkipListener(int tag) {
            realizarConsulta(tag);
        }
    };

    /**
     * Prepara los datos del viaje y muestra el fragment de resultados en una nueva transacción.
     *
     * @param tag identificador para saber si es de ida o de ida y vuelta
     */
    private void realizarConsulta(int tag) {

        //reiniciamos las shared preferences de la búsqueda de tickets
        Utils.putTrenHubJSONSharedPreferences(null, mContext, "TRENHUB_TICKETS");

        // Only 0 and 1 build rows. For one way, mRowViajeReturn is set to null, and
        // ResultViewPager receives it as is.
        switch (tag) {
            case 0: // Ida
                mRowViaje = getDataTrip(0);
                mRowViajeReturn = null;
                break;

            case 1: // Ida y Vuelta
                mRowViaje = getDataTrip(0);
                mRowViajeReturn = getDataTrip(1);
                break;
        }

        // Recomputes the Spanish date from the outbound date already parsed in getDataTrip,
        // overwriting the value set there.
        String daySeleted = mRowViaje.getOutDate();
        String spanishDay = UtilsDate.spanishDate(daySeleted);
        mRowViaje.setOutDate_ES(spanishDay);

        BaseFragment newFragment = ResultViewPager.newInstance(mRowViaje, mRowViajeReturn, positionFrom, positionTo);
        // The new fragment is recorded as current before the transaction is committed.
        BaseActivity.mCurrentFragment = newFragment;

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adding to the back stack means Back pops the results and shows this form again.
        ft.addToBackStack(null);
        ft.replace(R.id.container_fragmentcontainer, newFragment).commit();
    }

    /**
     * Método que inicializará los datos de un viaje (ida / vuelta / ida y vuelta) en función de si es
     * de ida (0) o de vuelta (1). En función de este &iacute;ndice se iniciarán unos datos u otros.
     *
     * @param tag indica si son datos de ida o de vuelta
     *
     * @return Devolverá un objeto de la clase RowModelViaje inicializado
     */
    private RowModelViaje getDataTrip(int tag) {

        String aux_date = "";
        String aux_date_es = "";
        String aux_from_city = "";
        String aux_to_city = "";

        // Tag 0 builds the outbound leg from from_date. Tag 1 builds the return leg from to_date
        // with the cities reversed, so A→B becomes B→A. Any other tag leaves both cities and both
        // dates empty.
        switch (tag) {

            case 0:
                aux_date = from_date;
                // An empty date is not parsed, so both date fields of the row stay "".
                if (aux_date != null && !aux_date.equalsIgnoreCase("")) {
                    aux_date = UtilsDate.parsearFormatoFecha(aux_date);
                    aux_date_es = UtilsDate.spanishDate(aux_date);
                }
                aux_from_city = from_city;
                aux_to_city = to_city;
                break;

            case 1:
                aux_date = to_date;
                if (aux_date != null && !aux_date.equalsIgnoreCase("")) {
                    aux_date = UtilsDate.parsearFormatoFecha(aux_date);
                    aux_date_es = UtilsDate.spanishDate(aux_date);
                }
                aux_from_city = to_city;
                aux_to_city = from_city;
                break;
        }
        RowModelViaje row = new RowModelViaje();
        row.setOut(aux_from_city);
        row.setIn(aux_to_city);
        row.setOutDate(aux_date);
        row.setOutDate_ES(aux_date_es);
        row.setHour(hour);
        row.setNumPax(num_pax);
        // The email is read from shared preferences each time a row is built.
        row.setEmail(Utils.getDataSharedPreferences(mContext, "email"));

        return row;
    }

    public interface OnIniciarSesionListener extends Serializable {
        public void onSkipListener(int tag);
    }
}
