/*
 * Registration screen where the user can start Facebook sign-up through the host MainActivity or
 * fill in and submit an email form. The email button shows or hides the form. The OK button checks
 * that the email and both passwords are filled and that the passwords match. registrarUsuario then
 * checks the two spinners, builds a user row marked as an email registration and hands it to the
 * remote insert call. When that returns true the fragment pops itself off the back stack;
 * otherwise it stays open for correction.
 */
package com.zalrilio.compartemesaave.vista.fragments.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.compartemesaave.R;
import com.zalrilio.compartemesaave.base.BaseFragment;
import com.zalrilio.compartemesaave.modelo.model.user.RowModelUsuario;
import com.zalrilio.compartemesaave.server.user.InsertarUsuarioRemoteBBDD;
import com.zalrilio.compartemesaave.vista.activities.MainActivity;

/**
 * The public constructor takes a tag it does not keep; the lint check on fragment constructors is
 * suppressed for it. The system recreates the fragment through the empty one.
 */
@SuppressLint("ValidFragment")
public class RegisterUserFragment extends BaseFragment {
	public RegisterUserFragment() {
		super();
	}

	public RegisterUserFragment(String tag) {
		super();
	}

	private TextView buttonRegisterEmail;
	private TextView buttonRegisterFB;
	private TextView buttonOk;
	private LinearLayout register_form;
	
	private Spinner mSpinnerGender;
	private EditText mEditTextName;
	private EditText mEditTextSurname;
	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private EditText mEditTextPasswordConfirm;
	private Spinner mSpinnerYears;
	
	private String[] genders;
	private String[] years;
	
	private String mEmail;
	private String mPass;
	private String mPassConfirm;
	private Context mContext;
	
	public static RegisterUserFragment newInstance(String tag) {
		RegisterUserFragment f = new RegisterUserFragment(tag);
		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves toasts and string lookups; calls that need the activity
        // use getActivity() directly.
        mContext = getActivity().getApplicationContext();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.register_user_fragment, container, false);
        
        configViews(v);        

        return v;
    }
    
	private void configViews(View v) {
		buttonRegisterFB = (TextView) v.findViewById(R.id.button_register_fb);
		// The FB and email buttons share onClickListener, while OK has its own
		// onClickListenerRegistro, which runs the checks.
		buttonRegisterFB.setOnClickListener(onClickListener);
		buttonRegisterEmail = (TextView) v.findViewById(R.id.button_register_email);
		buttonRegisterEmail.setOnClickListener(onClickListener);

		register_form = (LinearLayout) v.findViewById(R.id.register_form);
		mSpinnerGender = (Spinner) v.findViewById(R.id.gender_spinner);
		mEditTextName = (EditText) v.findViewById(R.id.account_name);
		mEditTextSurname = (EditText) v.findViewById(R.id.account_lastname);
		mEditTextEmail = (EditText) v.findViewById(R.id.account_email);
		mEditTextPassword = (EditText) v.findViewById(R.id.account_pass);
		mEditTextPasswordConfirm = (EditText) v.findViewById(R.id.account_confirm_pass);
		mSpinnerYears = (Spinner) v.findViewById(R.id.birth_year_spinner);

		buttonOk = (TextView) v.findViewById(R.id.button_create_account_ok);
		buttonOk.setOnClickListener(onClickListenerRegistro);
	}
    
	private void registerFB() {
		// The fragment pops itself first. The host must be a MainActivity or the cast throws, and
		// it runs Facebook login with false; the login dialog calls the same method with true.
		fragmentDismiss();
		((MainActivity)getActivity()).facebookLogin(false);
	}
	
	/**
	 * registrarUsuario (local) con tipo de registro por EMAIL
	 * @return true si todos los campos estaban rellenos y se ha lanzado el registro
	 */
	private boolean registrarUsuario() {
		
		boolean everythingOK = false;
		
		// alterna la visibilidad del teclado en pantalla
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state: an open keyboard is hidden and a
		// closed one is shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		
		RowModelUsuario row = new RowModelUsuario();
		
		// gender spinner
		String gender = mSpinnerGender.getSelectedItem().toString();
		// Index 0 of each array is the placeholder drawn in the hint colour; selecting it stops
		// registration with a toast and a false result.
		if (gender.equalsIgnoreCase(genders[0])) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.profile_fill_gender_gap), Toast.LENGTH_SHORT).show();
		} else {
			row.setGenero(gender);
			row.setNombre(mEditTextName.getText().toString());
			row.setApellidos(mEditTextSurname.getText().toString());
			// The row reads the email straight from the field, not from mEmail, which was set from
			// the same field just before this call.
			row.setEmail(mEditTextEmail.getText().toString());
			row.setContraseña(mEditTextPassword.getText().toString());

			// year spinner
			String yearBirth = mSpinnerYears.getSelectedItem().toString();
			if (yearBirth.equalsIgnoreCase(years[0])) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.profile_fill_year_birth_gap), Toast.LENGTH_SHORT).show();
			} else {
				row.setAnoNacimiento(yearBirth);
				// Fixed values fill the registered flag, the registration type and the operating
				// system, none of which the form asks for.
				row.setRegistrado("SI");
				row.setTipoDeRegistro("EMAIL");
				row.setOperatingSystem("ANDROID");
				// true is returned once the remote call has been made; its outcome is not examined
				// here, so the caller pops the fragment whatever the server answers.
				InsertarUsuarioRemoteBBDD.registrarUsuario(mContext, (ActionBarActivity)getActivity(), row);
				everythingOK = true;
			}
			
		}
		
		return everythingOK;
	}
	
	/**
	 * fragmentDissmiss desempila el fragment de la pila FragmentManager
	 */
	private void fragmentDismiss() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// Pops the top back-stack entry, which is the replace that showed this screen when it was
		// opened from the login dialog; the pop is queued, not run at once.
		fm.popBackStack();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Filling the spinners here, after configViews bound them in onCreateView, sets genders
		// and years before any OK click reads index 0.
		fillingSpinners();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Rellena los spinners y le pone un adapter
	 */
	private void fillingSpinners() {
		genders = getActivity().getResources().getStringArray(R.array.create_account_gender);
		years = getActivity().getResources().getStringArray(R.array.create_account_birth_year);

		ArrayAdapter<String> adapterGenders = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_without_background, genders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Position 0, the placeholder, is drawn in the hint colour; other positions are
                // not recoloured here.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                if (position == 0) {
                    textView.setTextColor(getContext().getResources().getColor(R.color.hint_color));
                }

                return textView;
            }
        };
        ArrayAdapter<String> adapterYears = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_without_background, years) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView textView = (TextView) super.getView(position, convertView, parent);
                if (position == 0) {
                    textView.setTextColor(getContext().getResources().getColor(R.color.hint_color));
                }

                return textView;
            }
        };
		mSpinnerGender.setAdapter(adapterGenders);
		mSpinnerYears.setAdapter(adapterYears);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_register_fb:
				registerFB();
				break;
			case R.id.button_register_email:
				// isShown also returns false when an ancestor is hidden, in which case the form is
				// set to VISIBLE.
				if (register_form.isShown())
					register_form.setVisibility(View.GONE);
				else 
					register_form.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	View.OnClickListener onClickListenerRegistro = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				mEmail = mEditTextEmail.getText().toString();
				mPass = mEditTextPassword.getText().toString();
				mPassConfirm = mEditTextPasswordConfirm.getText().toString();
				// Only the email and the two password fields are required here; name and surname
				// may stay empty, and the spinners are checked later in registrarUsuario.
				if (mEmail.equalsIgnoreCase("") || mPass.equalsIgnoreCase("") || mPassConfirm.equalsIgnoreCase("")) {
					Toast.makeText(mContext, "Debe rellenar todos los campos",
							Toast.LENGTH_SHORT).show();
				} else {
					// The passwords must match exactly, case included: abc against ABC is
					// rejected, unlike the case-insensitive empty checks.
					if (!mPass.equals(mPassConfirm)) {
						Toast.makeText(mContext, "Las contraseñas no coinciden",
								Toast.LENGTH_SHORT).show();
					} else {
						// fragmentDismiss runs only when registrarUsuario returned true, so a
						// placeholder spinner keeps the form open with its values.
						boolean everythingOK = registrarUsuario();
						if (everythingOK)
							fragmentDismiss();
					}
				}
			}
	};
    
	

}
