package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.briterel.aa.entry.ProductArea;
import com.briterel.aa.entry.ProductFilterTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the main screen's tabs (one instance per activity): the commission switches of the
 * home page and of the product mall, the mall's filter menus as ProductFragment loads them, and the
 * filters the user has chosen, which every product list of the mall applies.
 */
public class MainViewModel extends ViewModel {
    /** Home page switch: whether the hot-product rows show commission figures. */
    public final MutableLiveData<Boolean> productSwitchState = new MutableLiveData<>();
    /** Product mall switch: whether the product rows' commission area is enabled. */
    public final MutableLiveData<Boolean> toggleChecked = new MutableLiveData<>();

    public final MutableLiveData<FilterTagData> sortTags = new MutableLiveData<>();
    public final MutableLiveData<FilterTagData> companyTags = new MutableLiveData<>();
    /** The category menu: business type, product source and sale status sections. */
    public final MutableLiveData<FilterTagData> filterTags = new MutableLiveData<>();
    /** Server tag groups (ProductFilterCallback). */
    public final MutableLiveData<FilterTagData> categoryTags = new MutableLiveData<>();
    public List<ProductArea> areas;

    public final MutableLiveData<List<ProductFilterTag>> selectedSellTypes = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<List<ProductFilterTag>> selectedSuppliers = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<List<ProductFilterTag>> selectedSalesStatus = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<List<ProductFilterTag>> selectedCompanies = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<List<ProductArea>> selectedAreas = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<Map<String, List<ProductFilterTag>>> selectedTags = new MutableLiveData<>(new HashMap<>());
    /** 1 综合, 2 lowest premium, 3 best-selling, 4 newest; -1 sends no sort. */
    public final MutableLiveData<Integer> sortType = new MutableLiveData<>(-1);
}
