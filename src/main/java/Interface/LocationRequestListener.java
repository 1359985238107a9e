package Interface;

/**
 * Told that a run of the 30-second location request (MyWorker2) has ended, whatever its answer.
 */
public interface LocationRequestListener{

    void onLocationRequestDone();
}
