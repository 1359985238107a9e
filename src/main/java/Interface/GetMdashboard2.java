package Interface;

/**
 * A no-argument notification with the same purpose as GetMdashboard.
 */
public interface GetMdashboard2{

    void getMdashboard2();
}
