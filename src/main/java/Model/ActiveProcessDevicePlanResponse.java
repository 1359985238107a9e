package Model;

import java.util.List;

/**
 * The plans offered for a device, with DevicePlan's camelCase names.
 */
public class ActiveProcessDevicePlanResponse {
    private List<DevicePlan> planDTOList;

    public List<DevicePlan> getPlanDTOList() {
        return planDTOList;
    }
}
