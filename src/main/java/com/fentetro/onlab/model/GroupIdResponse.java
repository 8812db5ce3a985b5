package com.fentetro.onlab.model;

import com.google.gson.annotations.SerializedName;

/**
 * GroupId 조회 API 응답을 위한 데이터 클래스
 * 
 * group_id를 Object로 받아 숫자 여부를 확인한 뒤 사용합니다.
 */
public class GroupIdResponse {
    
    @SerializedName("code")
    private int code;
    
    @SerializedName("data")
    private GroupData data;
    
    public int getCode() {
        return code;
    }
    
    public void setCode(int code) {
        this.code = code;
    }
    
    public GroupData getData() {
        return data;
    }
    
    public void setData(GroupData data) {
        this.data = data;
    }
    
    /**
     * 응답이 성공적인지 확인 (200 코드)
     */
    public boolean isSuccess() {
        // Only the exact value 200 counts as success. If "code" is absent from the JSON, Gson
        // leaves the field at 0, so the response reads as a failure.
        return code == 200;
    }
    
    /**
     * Group 데이터를 담는 내부 클래스
     */
    public static class GroupData {
        
        /**
         * group_id를 Object로 처리 (JSON 값의 타입에 관계없이 수신)
         */
        @SerializedName("group_id")
        private Object groupId;
        
        public Object getGroupId() {
            return groupId;
        }
        
        public void setGroupId(Object groupId) {
            this.groupId = groupId;
        }
        
        /**
         * group_id가 유효한 숫자인지 확인
         */
        public boolean isValidGroupId() {
            return groupId instanceof Number;
        }
        
        /**
         * group_id를 int로 반환
         * Object를 Number로 캐스팅한 후 int로 변환, 숫자가 아니면 -1
         */
        public int getGroupIdAsInt() {
            // Gson maps a JSON number in an Object field to a Double. A numeric string such as
            // "12" is not a Number and falls through to -1.
            if (groupId instanceof Number) {
                // intValue truncates, so 12.7 becomes 12.
                return ((Number) groupId).intValue();
            }
            // -1 is the "not a number" marker, so a real group_id of -1 cannot be told apart from
            // it.
            return -1;
        }
    }
}
