package unnamed;

import com.briterel.aa.entry.ProductFilterTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of one filter menu of the product mall (sort options, companies, or the category sections
 * with their tags), as ProductFragment publishes them through MainViewModel.
 */
public class FilterTagData {
    public List<ProductFilterTag> tags = new ArrayList<>();
}
