/*
 * Turns protocol progress into listener events: each step, completion, exception and message call
 * becomes one event or message, and every method does nothing when no listener was given. The two
 * dispatch methods map a setup command's type to an event and share counters of AKE and POLL
 * commands across calls; these are never reset, so one instance follows one run. Null error codes
 * become UNKNOWN_ERROR before being sent.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;

public class ProgressNotifier {

    private final ReaderEventListener listener;
    /**
     * Counts POLL commands seen by either dispatch method; PERSONALIZE events carry the count
     * reached so far.
     */
    private int pollCount = 0;
    /**
     * Incremented before each AKE event is built, so the first AKE reports 1 and the second 2, in
     * success and error dispatch alike.
     */
    private int akeCount = 0;

    public ProgressNotifier(ReaderEventListener listener) {
        this.listener = listener;
    }

    public void notifyStep(int protocolViewStep) {
        if (listener == null) {
            return;
        }

        listener.onEvent(new StepEvent(protocolViewStep));
    }

    public void notifyStepError(int protocolViewStep, InternalErrorCode errorCode) {
        if (listener == null) {
            return;
        }
        InternalErrorCode sanitizedErrorCode = defaultErrorCode(errorCode);
        listener.onEvent(new StepEvent(protocolViewStep, sanitizedErrorCode));
    }

    public void notifyComplete() {
        if (listener == null) {
            return;
        }
        listener.onEvent(new CompleteEvent());
    }

    public void notifyException(ApiException exception) {
        if (listener == null) {
            return;
        }
        listener.onEvent(new ExceptionEvent(exception));
    }

    public void dispatchCommand(SetupCommand command, int protocolViewStep) {
        // A null command sends nothing; a command type with no case below also sends nothing, and
        // POLL only advances its counter.
        if (listener == null || command == null) {
            return;
        }
        switch (command.getCommandType()) {
            case CDM:
                listener.onEvent(new ErrorIntInfo(protocolViewStep));
                break;
            case AKE:
                akeCount++;
                listener.onEvent(new AkeEvent(protocolViewStep, akeCount));
                break;
            case PERSONALIZE:
                listener.onEvent(new PersonalizeEvent(protocolViewStep, pollCount));
                break;
            case POLL:
                pollCount++;
                break;
        }
    }

    public void dispatchCommandError(SetupCommand command, InternalErrorCode errorCode, int protocolViewStep) {
        if (listener == null || command == null) {
            return;
        }
        InternalErrorCode sanitizedErrorCode = defaultErrorCode(errorCode);
        switch (command.getCommandType()) {
            case CDM:
                listener.onEvent(new ErrorIntInfo(protocolViewStep, sanitizedErrorCode));
                break;
            case AKE:
                akeCount++;
                listener.onEvent(new AkeEvent(protocolViewStep, akeCount, sanitizedErrorCode));
                break;
            case PERSONALIZE:
                listener.onEvent(new PersonalizeEvent(protocolViewStep, sanitizedErrorCode, pollCount));
                break;
            case POLL:
                pollCount++;
                break;
        }
    }

    public void notifyMessage(String text) {
        if (listener == null) {
            return;
        }
        listener.onMessage(text);
    }

    /**
     * Gives listeners a non-null code in every error event.
     */
    private InternalErrorCode defaultErrorCode(InternalErrorCode errorCode) {
        return errorCode != null ? errorCode : InternalErrorCode.UNKNOWN_ERROR;
    }
}
