package com.melrelio.pocketnet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melrelio.pocketnet.entities.StatusTypes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusTypeLookupTest {

    @Test
    public void statusTypesAreFoundByRowAndTheSpecialOnesByNumber() {
        ApplicationController controller = ApplicationController.getInstance();
        // Before the back office has sent any types, nothing is found.
        assertNull(controller.getStatusTypeFromIdx(0));
        assertNull(controller.getEtaStatus());

        // Another fleet's names, in another order: the special ones go by number, rows by position.
        controller.setStatusTypes(types("DONE:180", "HERE:120", "LATE:112", "GO:110"));
        assertEquals("LATE", controller.getEtaStatus().getStatusCode());
        assertEquals("HERE", controller.getOLStatus().getStatusCode());
        assertEquals("DONE", controller.getRideCompleteStatus().getStatusCode());
        assertEquals("GO", controller.getStatusTypeFromIdx(3).getStatusCode());
        assertNull(controller.getStatusTypeFromIdx(4));

        // A fleet without them gets null, which the footer turns into its own alert.
        controller.setStatusTypes(types("GO:110"));
        assertNull(controller.getEtaStatus());
        assertNull(controller.getOLStatus());
        assertNull(controller.getRideCompleteStatus());
    }

    private static StatusTypes types(String... codeAndNumber) {
        List<StatusTypes.StatusType> list = new ArrayList<>();
        for (String s : codeAndNumber) {
            StatusTypes.StatusType t = new StatusTypes.StatusType();
            t.setStatusCode(s.split(":")[0]);
            t.setStatusCodeNumber(s.split(":")[1]);
            list.add(t);
        }
        StatusTypes.StatusTypeList typeList = new StatusTypes.StatusTypeList();
        typeList.setTypes(list);
        StatusTypes types = new StatusTypes();
        types.setStatusTypes(typeList);
        return types;
    }
}
