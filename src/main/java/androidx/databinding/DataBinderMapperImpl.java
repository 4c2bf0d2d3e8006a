package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: the app's mapper, merged with the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Only the app's own mapper is added here.
    addMapper(new com.tormemex.reportit.DataBinderMapperImpl());
  }
}
