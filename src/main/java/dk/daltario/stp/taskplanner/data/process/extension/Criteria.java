/*
 * Holds the filters for data requests, built through the nested Builder. The Builder collects
 * known parameters keyed by CriteriaParameter and free-form parameters keyed by string. A Criteria
 * keeps a reference to its Builder and reads both maps from it. It can return them as they are,
 * re-keyed by each constant's wire name, or encoded as a URL query through Android's Uri.Builder.
 * Because the Builder is shared, adding to it after build() also changes the built Criteria.
 */
package dk.daltario.stp.taskplanner.data.process.extension;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Criteria {

    /**
     * Each constant carries its wire name, and toString returns that name, so concatenation and
     * conversion use it instead of the constant name: for example, Owner becomes owner_id.
     */
    public enum CriteriaParameter {
        Owner("owner_id"),
        Employee("employee_id"),
        Resident("resident_id"),
        StartDate("start_date"),
        EndDate("end_date"),
        User("userId"),
        TaskPlannerUsersForOwner("taskPlaner_users_by_owner_id"),
        TaskPlannerResidentsForOwner("taskPlaner_residents_by_owner_id"),
        TaskPlannerEmployeesForOwner("taskPlaner_employee_by_owner_id"),
        TaskPlannerRole("taskPlaner_role");

        private final String value;

        CriteriaParameter(String string) {
            value = string;
        }
        @Override
        public String toString() {
            return value;
        }
    }

    public static class Builder {
        private Map<CriteriaParameter, String> criteriaParameters = new HashMap<>();
        /**
         * Free-form parameters go into this map, and build() does not check it.
         */
        private Map<String, String> customCriteriaParameters = new HashMap<>();

        public Builder addCustomCriteria(String key, String value) {
            customCriteriaParameters.put(key, value);
            return this;
        }


        public Builder addCriteria(CriteriaParameter criteriaParameter, String id) {
            // A String argument resolves to String.valueOf(Object), so a null id is stored as the
            // text "null". Adding the same parameter twice replaces the earlier value.
            criteriaParameters.put(criteriaParameter, String.valueOf(id));
            return this;
        }

        /**
         * Only the enum-keyed map is checked. Custom parameters alone don't pass, while any single
         * enum parameter does, including one other than Owner, Employee or Resident.
         */
        public Criteria build() throws Exception {

            if(criteriaParameters.isEmpty()) {
                throw new Exception("Empty parameters or missed mandatory fields. At least one from " +
                        CriteriaParameter.Owner.toString() + ", " + CriteriaParameter.Employee + " or " +
                        CriteriaParameter.Resident + " should be added.");
            }
            return new Criteria(this);
        }
    }


    private Builder builder;

    private Criteria() {}

    private Criteria(Builder builder) {
        this.builder = builder;
    }

    /**
     * Returns the Builder's own map, so a caller's changes to it alter this Criteria.
     */
    public Map<CriteriaParameter, String> getCriteriaParametersAsMap() {
        return builder.criteriaParameters;
    }

    /**
     * Builds a new map on each call, keyed by wire names: Owner mapped to 5 becomes "owner_id"
     * mapped to "5". Changes to the result don't reach the Criteria.
     */
    public Map<String, String> getCriteriaParametersAsMapString() {
        Map<String, String> result = new HashMap<>();

        Set<Map.Entry<CriteriaParameter, String>> set = builder.criteriaParameters.entrySet();
        for(Map.Entry<CriteriaParameter, String> entry : set) {
            result.put(entry.getKey().toString(), entry.getValue());
        }

        return result;
    }

    /**
     * appendQueryParameter percent-encodes each key and value. The order follows HashMap
     * iteration, so Owner=5 with Resident=7 yields owner_id=5&resident_id=7 in no fixed order.
     */
    public String getCriteriaParametersAsQueryString() {

        Uri.Builder uriBuilder = new Uri.Builder();
        Set<Map.Entry<CriteriaParameter, String>> set = builder.criteriaParameters.entrySet();
        for(Map.Entry<CriteriaParameter, String> entry : set) {
            uriBuilder.appendQueryParameter(entry.getKey().toString(), entry.getValue());
        }
        return uriBuilder.build().getEncodedQuery();
    }

    public Map<String, String> getCustomCriteriaParametersAsMap() {
        return builder.customCriteriaParameters;
    }

    /**
     * Works the same way as the enum-keyed query, but uses the custom keys exactly as they were
     * given.
     */
    public String getCustomCriteriaParametersAsQueryString() {

        Uri.Builder uriBuilder = new Uri.Builder();
        Set<Map.Entry<String, String>> set = builder.customCriteriaParameters.entrySet();
        for(Map.Entry<String, String> entry : set) {
            uriBuilder.appendQueryParameter(entry.getKey().toString(), entry.getValue());
        }
        return uriBuilder.build().getEncodedQuery();
    }
}
