/*
 * Checks two small pieces on their own. First, OsData equals any OsInfo that carries the same
 * release, code name and root flag, agrees on hash and rejects a null release. Second, the data
 * binding mapper lists exactly one dependency, the base adapters' mapper.
 */
package com.hawold.ufo.pinkvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.databinding.DataBinderMapper;
import app.os.OsData;
import com.common.basetools.vpn.DataBinderMapperImpl;
import device.OsInfo;
import java.util.List;
import org.junit.Test;

public class PartsTest extends AppTest {

    @Test
    public void osDataEqualsAnyOsInfoWithTheSameValuesAndRejectsNulls() {
        OsData data = new OsData("15", "V", true);
        // An anonymous OsInfo, not a second OsData, shows that equality rests on the three getter
        // values rather than on the concrete class.
        OsInfo same = new OsInfo() {
            public String getOsRelease() { return "15"; }
            public String getOsCodeName() { return "V"; }
            public boolean isRooted() { return true; }
        };
        assertTrue(data.equals(same));
        assertEquals(new OsData("15", "V", true).hashCode(), data.hashCode());
        assertNotEquals(new OsData("15", "V", false), data);
        assertThrows(NullPointerException.class, () -> new OsData(null, "V", true));
    }

    @Test
    public void dataBinderMapperCollectsTheBaseAdaptersMapper() {
        List<DataBinderMapper> dependencies = new DataBinderMapperImpl().collectDependencies();
        assertEquals(1, dependencies.size());
        assertTrue(dependencies.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }
}
