// Stand-in for androidx data binding's DataBinderMapper (not served): the mappers a mapper depends on.
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>();
    }
}
