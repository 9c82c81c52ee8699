/*
 * Holds the add-ticket form state and sends ticket add and registration requests through the
 * tickets repository. The inner observable keeps the typed email, barcode and order ID. Text
 * watchers write these values without notifying, and focus-loss listeners later notify data
 * binding so the error texts are recomputed through validateEmail and validateTicketId.
 * Registration first publishes Loading on the state flow, then picks the v3 entitlements call or
 * the older repository call from the module flag. It always ends by publishing either the
 * repository's result state or a Failure wrapped in an Event.
 */
package io.te2.tickets.addTickets

import android.app.Application
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.library.baseAdapters.BR
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.extensions.ifNotExpectedRecordException
import com.renvodex.te2.core.livedata.Event

import io.te2.tickets.R
import io.te2.tickets.RegisterTicketResponseState
import io.te2.tickets.TicketsModule
import io.te2.tickets.TicketsRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AddTicketViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Resolved lazily, so the module singleton is read only when a request first runs.
     */
    private val mAddTicketRepository: TicketsRepository by lazy {
        TicketsModule.instance.ticketsRepository
    }

    val email: MutableLiveData<String> = MutableLiveData<String>()
    private var orderID = MutableLiveData<String>()

    /**
     * Starts at NotStarted, and every update wraps the state in a new Event, so observers see
     * NotStarted, then Loading, then a result.
     */
    private val registerTicketEntitlementsStateMutableStateFlow: MutableStateFlow<Event<RegisterTicketResponseState>> =
        MutableStateFlow(Event(RegisterTicketResponseState.NotStarted))
    val registerTicketEntitlementsStateFlow: StateFlow<Event<RegisterTicketResponseState>> =
        registerTicketEntitlementsStateMutableStateFlow

    /**
     * Lazy, so it is created once per view model and shared by reset and the bound layout.
     */
    val addTicketObservable: AddTicketObservable by lazy { AddTicketObservable(this) }

    inner class AddTicketObservable(private val mAddTicketViewModel: AddTicketViewModel) : BaseObservable() {

        /**
         * Each public setter replaces the backing field and calls notifyChange, which makes data
         * binding re-read every bindable property, including both error texts.
         */
        var email: String?
            get() = mEmail
            set(value) {
                mEmail = value
                notifyChange()
            }

        var barcodeNumber: String?
            get() = mBarcodeNumber
            set(value) {
                mBarcodeNumber = value
                notifyChange()
            }

        var orderIDNumber: String?
            get() = mOrderIDNumber
            set(value) {
                mOrderIDNumber = value
                notifyChange()
            }

        @Bindable
        private var mBarcodeNumber: String? = null

        @Bindable
        private var mEmail: String? = null

        @Bindable
        private var mOrderIDNumber: String? = null

        /**
         * Notifying only on focus loss, not on every keystroke, means the email error appears
         * after the user leaves the field.
         */
        val emailFocusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                notifyPropertyChanged(BR.emailError)
            }
        }

        // A new watcher is handed out on every access
        val barcodeTextWatcher: TextWatcher
            get() = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Writes the backing field directly and skips notifyChange, so typing does not
                // re-run validation or push text back into the view.
                override fun afterTextChanged(s: Editable?) {
                    mBarcodeNumber = s?.toString()
                }
            }

        val emailTextWatcher: TextWatcher
            get() = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    mEmail = s?.toString()
                }
            }

        /**
         * An empty string means no error, and a null email also gives an empty string, so an
         * untouched or reset form shows no error.
         */
        @get:Bindable
        val emailError: String
            get() = mAddTicketViewModel.validateEmail(mEmail)

        /**
         * Unlike the barcode and email watchers, this one is built once at construction, so the
         * same instance is returned on every access.
         */
        val orderIdNumberTextWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                mOrderIDNumber = s?.toString()
            }
        }

        /**
         * Null means no error, for example after reset, while an empty ID yields the ticket ID
         * validation message.
         */
        @get:Bindable
        val orderIdNumberError: String?
            get() = mAddTicketViewModel.validateTicketId(mOrderIDNumber)

        var orderIdNumberFocusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                notifyPropertyChanged(BR.orderIdNumberError)
            }
        }

        var barcodeNumberFocusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                notifyPropertyChanged(BR.barcodeNumber)
            }
        }
    }

    /**
     * Clears the fields through the public setters, so each clear calls notifyChange and the bound
     * views and errors refresh.
     */
    fun reset() {
        addTicketObservable.email = null
        addTicketObservable.orderIDNumber = null
        addTicketObservable.barcodeNumber = null
    }

    /**
     * Returns false without calling the repository if validation fails. Any exception from the
     * repository is printed and also gives false.
     */
    suspend fun addTicket(ticketId: String, email: String): Boolean {
        if (!validTicket(ticketId, email)) {
            return false
        }
        var response = false
        try {
            val addTicketModel = AddTicketModel(ticketId, email)
            response = mAddTicketRepository.addTicket(addTicketModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }

    /**
     * Publishes Loading before the suspending call, and the private overload then sets the final
     * state.
     */
    suspend fun registerTicket(barcode: String) {
        registerTicketEntitlementsStateMutableStateFlow.value = Event(RegisterTicketResponseState.Loading)
        registerTicket(TicketRegistrationsBodyModel(barcode))
    }

    /**
     * With the v3 flag on, the email is sent as orderEmail, and otherwise as email. The same flag
     * later chooses the repository call.
     */
    suspend fun registerTicket(email: String, orderId: String) {
        registerTicketEntitlementsStateMutableStateFlow.value = Event(RegisterTicketResponseState.Loading)
        registerTicket(
            if (TicketsModule.instance.isV3EntitlementsEnabled)
                TicketRegistrationsBodyModel(
                    orderId = orderId,
                    orderEmail = email
                )
            else TicketRegistrationsBodyModel(
                orderId = orderId,
                email = email
            )
        )
    }

    /**
     * A Failure returned by the repository is rethrown, so it takes the same catch path as a
     * thrown error and ends as Failure(t) after logging.
     */
    private suspend fun registerTicket(ticketRegistrationsBodyModel: TicketRegistrationsBodyModel) {
        try {
            val registerTicketResponseState =
                if(TicketsModule.instance.isV3EntitlementsEnabled) {
                    mAddTicketRepository.registerEntitlementTicket(ticketRegistrationsBodyModel)
                } else {
                    mAddTicketRepository.registerTicket(ticketRegistrationsBodyModel)
                }
            if (registerTicketResponseState is RegisterTicketResponseState.Failure) {
                throw registerTicketResponseState.t
            }
            registerTicketEntitlementsStateMutableStateFlow.value = Event(registerTicketResponseState)
        } catch (e: Exception) {
            handleTicketRegistryError(e)
        }
    }

    /**
     * Prints the trace, passes the error to Crashlytics through the core extension with this class
     * name, then publishes Failure so observers leave Loading.
     */
    private fun handleTicketRegistryError(e: Exception) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().ifNotExpectedRecordException(e, TAG)
        registerTicketEntitlementsStateMutableStateFlow.value =
            Event(RegisterTicketResponseState.Failure(e))
    }

    private fun validTicket(ticketId: String?, email: String?): Boolean {
        val application = getApplication<Application>()
        val isTicketInfoValid = ! (ticketId.isNullOrEmpty() || ticketId == "null" || ticketId == application.getString(R.string.ticket_id_validation))
        val isEmailValid = !(email.isNullOrEmpty() || email == "null" || email == application.getString(R.string.empty_email_validation) || email == application.getString(R.string.invalid_email_validation) || !Patterns.EMAIL_ADDRESS.matcher(
                email
            ).matches())
        return isTicketInfoValid && isEmailValid
    }

    fun validateEmail(email: String?): String {
        if (email == null) {
            return ""
        }
        if (email.isEmpty()) {
            return getApplication<Application>().getString(R.string.empty_email_validation)
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return getApplication<Application>().getString(R.string.invalid_email_validation)
        }
        return ""
    }

    /**
     * Null returns null, "" or the literal "null" returns the ticket ID message, and any other
     * value returns null.
     */
    fun validateTicketId(ticketId: String?): String? {
        if (ticketId == null) {
            return null
        }
        if (TextUtils.isEmpty(ticketId)) {
            return getApplication<Application>().getString(R.string.ticket_id_validation)
        }
        if (ticketId.isEmpty() || ticketId == "null") {
            return getApplication<Application>().getString(R.string.ticket_id_validation)
        }
        return null
    }

    companion object {
        private const val TAG = "AddTicketViewModel"
    }
}
